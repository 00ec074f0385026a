/*
 * Holds maintenance tracking values, namely the last date and distance, the distance and time
 * spans and a reminder flag, and moves them across Android Parcels.
 */
package com.syrozo.obd_logic_frame.mgr_user;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class OLVehicleMaintainInfo implements Parcelable{
	public Date lastDate;
	public int lastDist;
	public int distSpan;
	public int timeSpan;
	public boolean isAwoked;
	
	public OLVehicleMaintainInfo(){
		lastDate = null;
		lastDist = 0;
		distSpan = 0;
		timeSpan = 0;
		isAwoked = false;
	}
	
	public OLVehicleMaintainInfo(Parcel src){
		lastDate = null;
		lastDist = 0;
		distSpan = 0;
		timeSpan = 0;
		isAwoked = false;
		
		// The date crosses as epoch milliseconds, and 0 stands for no date, so it is read back as
		// null to match writeToParcel.
		long date = src.readLong();
		if(date != 0){
			lastDate = new Date(date);
		}
		lastDist = src.readInt();	
		distSpan = src.readInt();		
		timeSpan = src.readInt();		
		// The flag is written as 1 or 0; on reading, only 1 gives true.
		isAwoked = (src.readInt() == 1);
	}
	
	public void Clear(){
		lastDate = null;
		lastDist = 0;
		distSpan = 0;
		timeSpan = 0;
		isAwoked = false;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The field order here is the contract with the Parcel constructor, so a new field must go at
	 * the same position in both.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		if(lastDate == null){
			dest.writeLong(0);
		}else{
			dest.writeLong(lastDate.getTime());
		}
		dest.writeInt(lastDist);
		dest.writeInt(distSpan);
		dest.writeInt(timeSpan);
		dest.writeInt(isAwoked?1:0);
	}
	
	public static final Parcelable.Creator<OLVehicleMaintainInfo> CREATOR = new Parcelable.Creator<OLVehicleMaintainInfo>() {
		@Override
		public OLVehicleMaintainInfo[] newArray(int size) {
			return new OLVehicleMaintainInfo[size];
		}
		
		@Override
		public OLVehicleMaintainInfo createFromParcel(Parcel source) {
			return new OLVehicleMaintainInfo(source);
		}
	};

}
