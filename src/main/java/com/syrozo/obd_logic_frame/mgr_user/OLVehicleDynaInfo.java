/*
 * Holds a vehicle's running counters for drive time, drive distance and total distance, plus its
 * last position, and moves them across Android Parcels. The position is nested as its own
 * Parcelable.
 */
package com.syrozo.obd_logic_frame.mgr_user;

import android.os.Parcel;
import android.os.Parcelable;

import com.syrozo.obd_logic_frame.OLShapePoint;

public class OLVehicleDynaInfo implements Parcelable{

	public int driveTime;
	public int driveDist;
	public int totalDist;
	public OLShapePoint lastPos;
	
	public OLVehicleDynaInfo(){
		driveTime = 0;
		driveDist = 0;
		totalDist = 0;
		lastPos = new OLShapePoint();
	}
	
	private OLVehicleDynaInfo(Parcel src){
		driveTime = src.readInt();
		driveDist = src.readInt();
		totalDist = src.readInt();
		// The OLShapePoint class loader is passed so the nested object can be recreated, and the
		// read order must match writeToParcel.
		lastPos = src.readParcelable(OLShapePoint.class.getClassLoader());
	}
	
	public void Clear(){
		driveTime = 0;
		driveDist = 0;
		totalDist = 0;
		// Resets lastPos in place instead of replacing it, so any holder of that object sees the
		// cleared value; lastPos must be non-null here.
		lastPos.Clear();
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(driveTime);
		dest.writeInt(driveDist);
		dest.writeInt(totalDist);
		dest.writeParcelable(lastPos, flags);
	}
	
	public static final Parcelable.Creator<OLVehicleDynaInfo> CREATOR = new Parcelable.Creator<OLVehicleDynaInfo>() {
		@Override
		public OLVehicleDynaInfo[] newArray(int size) {
			return new OLVehicleDynaInfo[size];
		}
		
		@Override
		public OLVehicleDynaInfo createFromParcel(Parcel source) {
			return new OLVehicleDynaInfo(source);
		}
	};

}
