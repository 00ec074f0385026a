/*
 * Groups one vehicle's identifier and its base, maintenance, dynamic and device records into a
 * single Parcelable. writeToParcel writes each part as a nested Parcelable, and the Parcel
 * constructor reads them back in the same order, each with its own class's loader. Clear delegates
 * to each part's Clear, so the same part objects are kept.
 */
package com.syrozo.obd_logic_frame.mgr_user;

import android.os.Parcel;
import android.os.Parcelable;

import com.syrozo.obd_logic_frame.OLUuid;

public class OLVehicleInfo implements Parcelable {
	public OLUuid uuid;
	public OLVehicleBaseInfo baseInfo;
	public OLVehicleMaintainInfo maintainInfo;
	public OLVehicleDynaInfo dynaInfo;
	public OLVehicleDeviceInfo deviceInfo;
	
	public OLVehicleInfo(){
		uuid = new OLUuid();
		baseInfo = new OLVehicleBaseInfo();
		maintainInfo = new OLVehicleMaintainInfo();
		dynaInfo = new OLVehicleDynaInfo();
		deviceInfo = new OLVehicleDeviceInfo();
	}
	
	/**
	 * This constructor is public, so callers can build an instance straight from a parcel
	 * positioned at data that writeToParcel wrote.
	 */
	public OLVehicleInfo(Parcel src){
		uuid = src.readParcelable(OLUuid.class.getClassLoader());
		baseInfo = src.readParcelable(OLVehicleBaseInfo.class.getClassLoader());
		maintainInfo = src.readParcelable(OLVehicleMaintainInfo.class.getClassLoader());
		dynaInfo = src.readParcelable(OLVehicleDynaInfo.class.getClassLoader());
		deviceInfo = src.readParcelable(OLVehicleDeviceInfo.class.getClassLoader());
	}
	
	/**
	 * Relies on every part being non-null, which the no-argument constructor guarantees.
	 */
	public void Clear(){
		uuid.Clear();
		baseInfo.Clear();
		maintainInfo.Clear();
		dynaInfo.Clear();
		deviceInfo.Clear();
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(uuid, flags);
		dest.writeParcelable(baseInfo, flags);
		dest.writeParcelable(maintainInfo, flags);
		dest.writeParcelable(dynaInfo, flags);
		dest.writeParcelable(deviceInfo, flags);
	}
	
	public static final Parcelable.Creator<OLVehicleInfo> CREATOR = new Parcelable.Creator<OLVehicleInfo>() {
		@Override
		public OLVehicleInfo[] newArray(int size) {
			return new OLVehicleInfo[size];
		}
		
		@Override
		public OLVehicleInfo createFromParcel(Parcel source) {
			return new OLVehicleInfo(source);
		}
	};

}
