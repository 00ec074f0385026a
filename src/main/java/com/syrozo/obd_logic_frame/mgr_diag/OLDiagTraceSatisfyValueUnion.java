/*
 * Holds every form a trace comparison value can take side by side: an integer, a double, a
 * rectangle and a circle. Nothing records which form is in use. Clone and the parcel carry all
 * four every time, with an absent rectangle or circle sent as null.
 */
package com.syrozo.obd_logic_frame.mgr_diag;

import android.os.Parcel;
import android.os.Parcelable;

import com.syrozo.obd_logic_frame.OLCir;
import com.syrozo.obd_logic_frame.OLRect;

//诊断应用层 - 诊断逻辑声明[追踪条件项]
public class OLDiagTraceSatisfyValueUnion implements Parcelable
{
	//通用成员 -------------------------------------------------------------------------------------
	public int nValue;					//整数数值
	public double dValue;				//浮点数值
	public OLRect stVertexs;			//矩形
	public OLCir stCir;					//圆形参数
	public OLDiagTraceSatisfyValueUnion()
	{
		nValue = 0;
		dValue = 0;
		stVertexs = null;
		stCir = null;
	}

	/**
	 * Matches the constructor defaults exactly, so a cleared value writes the same parcel as a new
	 * one.
	 */
	public void Clear()
	{
		nValue = 0;
		dValue = 0;
		stVertexs = null;
		stCir = null;
	}

	/**
	 * Calls Clone on each shape that is present, and a missing shape stays null in the copy.
	 */
	public OLDiagTraceSatisfyValueUnion Clone()
	{
		OLDiagTraceSatisfyValueUnion oDst = new OLDiagTraceSatisfyValueUnion();
		oDst.nValue = nValue;
		oDst.dValue = dValue;
		if(stVertexs != null)
		{
			oDst.stVertexs = stVertexs.Clone();
		}
		if(stCir != null)
		{
			oDst.stCir = stCir.Clone();
		}
		return oDst;
	}

	//Parcelable-----------------------------------------------------------------------------------
	public static final Parcelable.Creator<OLDiagTraceSatisfyValueUnion> CREATOR = new Parcelable.Creator<OLDiagTraceSatisfyValueUnion>()
	{
		public OLDiagTraceSatisfyValueUnion createFromParcel(Parcel in)
		{
			return new OLDiagTraceSatisfyValueUnion(in);
		}

		public OLDiagTraceSatisfyValueUnion[] newArray(int size)
		{
			return new OLDiagTraceSatisfyValueUnion[size];
		}
	};

	@Override
	public int describeContents()
	{
		return 0;
	}

	/**
	 * Reads in writeToParcel order. Each shape is read with its own class loader and comes back
	 * null if it was written as null.
	 */
	public OLDiagTraceSatisfyValueUnion(Parcel in)
	{
		nValue = in.readInt();
		dValue = in.readDouble();
		stVertexs = in.readParcelable(OLRect.class.getClassLoader());
		stCir = in.readParcelable(OLCir.class.getClassLoader());
	}

	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		out.writeInt(nValue);
		out.writeDouble(dValue);
		out.writeParcelable(stVertexs, flags);
		out.writeParcelable(stCir, flags);
	}
}
