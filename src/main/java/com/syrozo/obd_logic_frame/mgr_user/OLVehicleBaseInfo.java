/*
 * Holds a vehicle's fixed details, namely type, fuel kind, numeric ratings, gearbox kind, purchase
 * date, identification strings and an image path, and moves them across Android Parcels.
 * writeToParcel and the private Parcel constructor must handle the fields in the same order. The
 * purchase date crosses as epoch milliseconds, with 0 standing for no date.
 */
package com.syrozo.obd_logic_frame.mgr_user;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class OLVehicleBaseInfo implements Parcelable{
	public int vehicleType;
	public int gasKind; //动力类型
	public float vehicleED; //排量
	public float gasPrice; //加油价格
	public int gearBoxKind; //变速箱类型
	public Date buyDate; //购车日期
	public String vehicleID; //车架号
	public String engineID; //发动机号码
	public String portraitFilePath;
	
	public OLVehicleBaseInfo(){
		vehicleType = 0;
		gasKind = 0;
		vehicleED = 0;
		gasPrice = 0;
		gearBoxKind = 0;
		buyDate = null;
		vehicleID = null;
		engineID = null;
		portraitFilePath = null;
	}
	
	private OLVehicleBaseInfo(Parcel src){
		vehicleType = 0;
		gasKind = 0;
		vehicleED = 0;
		gasPrice = 0;
		gearBoxKind = 0;
		buyDate = null;
		vehicleID = null;
		engineID = null;
		portraitFilePath = null;
		
		vehicleType = src.readInt();
		gasKind = src.readInt();
		vehicleED = src.readFloat();
		gasPrice = src.readFloat();
		gearBoxKind = src.readInt();
		// A stored 0 is read back as a null buyDate, which mirrors what writeToParcel writes when
		// the date is absent.
		long date = src.readLong();
		if(date != 0){
			buyDate = new Date(date);
		}
		vehicleID = src.readString();
		engineID = src.readString();
		portraitFilePath = src.readString();
	}
	
	public void Clear(){
		vehicleType = 0;
		gasKind = 0;
		vehicleED = 0;
		gasPrice = 0;
		gearBoxKind = 0;
		buyDate = null;
		vehicleID = null;
		engineID = null;
		portraitFilePath = null;
	}
	
	/**
	 * True only for a non-null, non-empty vehicleID; a string of spaces still counts as valid.
	 */
	public boolean isVehicleIDValid(){
		return vehicleID != null && vehicleID.length() > 0;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(vehicleType);
		dest.writeInt(gasKind);
		dest.writeFloat(vehicleED);
		dest.writeFloat(gasPrice);
		dest.writeInt(gearBoxKind);
		// The long is always written, even without a date, so the reader's field positions stay
		// aligned.
		if(buyDate != null){
			dest.writeLong(buyDate.getTime());
		}else{
			dest.writeLong(0);
		}
		dest.writeString(vehicleID);
		dest.writeString(engineID);
		dest.writeString(portraitFilePath);
	}
	
	public static final Parcelable.Creator<OLVehicleBaseInfo> CREATOR = new Parcelable.Creator<OLVehicleBaseInfo>() {
		@Override
		public OLVehicleBaseInfo[] newArray(int size) {
			return new OLVehicleBaseInfo[size];
		}
		
		@Override
		public OLVehicleBaseInfo createFromParcel(Parcel source) {
			return new OLVehicleBaseInfo(source);
		}
	};

}
