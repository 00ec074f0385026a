/*
 * Holds the vehicle date, vehicle type and remark entered for one diagnostic check session, and
 * carries them across Android component or process boundaries as a Parcelable. CREATOR rebuilds an
 * instance through the private Parcel constructor.
 */
package com.syrozo.obd_logic_frame.mgr_diag;

import android.os.Parcel;
import android.os.Parcelable;

//诊断应用层 - 诊断逻辑声明[检查会话]
public class OLDiagCheckSession implements Parcelable
{
	//通用成员 -------------------------------------------------------------------------------------
	public int vehicleDate;         //车辆生产时间,输入的车辆生产日期
	public String vehicleType;      //车辆类型,输入
	public String remark;           //备注

	public OLDiagCheckSession()
	{
		vehicleDate = 0;
		vehicleType = "";
		remark = "";
	}

	/**
	 * Resets every field to the constructor defaults, so a cleared session cannot be told apart
	 * from a new one.
	 */
	public void Clear()
	{
		vehicleDate = 0;
		vehicleType = "";
		remark = "";
	}

	//Parcelable-----------------------------------------------------------------------------------
	public static final Parcelable.Creator<OLDiagCheckSession> CREATOR = new Parcelable.Creator<OLDiagCheckSession>()
	{
		public OLDiagCheckSession createFromParcel(Parcel in)
		{
			return new OLDiagCheckSession(in);
		}

		public OLDiagCheckSession[] newArray(int size)
		{
			return new OLDiagCheckSession[size];
		}
	};

	@Override
	public int describeContents()
	{
		return 0;
	}

	/**
	 * Reads the fields in exactly the order writeToParcel writes them: one int, then two strings.
	 * Changing either side alone misaligns every later read.
	 */
	private OLDiagCheckSession(Parcel in)
	{
		vehicleDate = in.readInt();
		vehicleType = in.readString();
		remark = in.readString();
	}

	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		out.writeInt(vehicleDate);
		out.writeString(vehicleType);
		out.writeString(remark);
	}
	
}
