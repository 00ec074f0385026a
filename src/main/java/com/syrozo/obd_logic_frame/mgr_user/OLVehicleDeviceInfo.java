/*
 * Holds a Bluetooth address and name pair, with parcel support, copying, comparison, a validity
 * check and a display string built from both fields.
 */
package com.syrozo.obd_logic_frame.mgr_user;

import android.os.Parcel;
import android.os.Parcelable;

public class OLVehicleDeviceInfo implements Parcelable{
	public String btAddr;
	public String btName;
	
	public OLVehicleDeviceInfo(){
		btAddr = "";
		btName = "";
	}
	
	private OLVehicleDeviceInfo(Parcel src){
		btAddr = src.readString();
		btName = src.readString();
	}
	
	/**
	 * Clear sets the fields to null, unlike the constructor's empty strings; isValid reports false
	 * in both states, and getDesc treats a null name as empty.
	 */
	public void Clear(){
		btAddr = null;
		btName = null;
	}
	
	public void CopyTo(OLVehicleDeviceInfo des){
		des.btAddr = btAddr;
		des.btName = btName;
	}
	
	/**
	 * Compares both fields with compareTo; any exception, such as one from a null field or a null
	 * argument, yields false instead of propagating.
	 */
	public boolean IsEqual(OLVehicleDeviceInfo other){
		try {
			if(btAddr.compareTo(other.btAddr) == 0 && btName.compareTo(other.btName) == 0){
				return true;
			}else{
				return false;
			}
		} catch (Exception e) {
			return false;
		}
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(btAddr);
		dest.writeString(btName);
	}
	
	public static final Parcelable.Creator<OLVehicleDeviceInfo> CREATOR = new Parcelable.Creator<OLVehicleDeviceInfo>() {
		@Override
		public OLVehicleDeviceInfo[] newArray(int size) {
			return new OLVehicleDeviceInfo[size];
		}
		
		@Override
		public OLVehicleDeviceInfo createFromParcel(Parcel source) {
			return new OLVehicleDeviceInfo(source);
		}
	};
	
	public boolean isValid(){
		if(btAddr == null || btAddr.length() == 0)
			return false;
		return true;
	}
	
	/**
	 * Example: name "OBD" and address "AA" give "OBD  AA"; a null address leaves the two trailing
	 * spaces.
	 */
	public String getDesc(){
		String desc = (btName == null?"":btName) + "  ";
		if(btAddr != null){
			desc += btAddr;
		}
		return desc;
	}
}
