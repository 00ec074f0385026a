/*
 * Wraps one of two diagnostic input forms, a mode board or a trace board, and kind tells which one
 * is in use. Both references are written to and read from the parcel every time, null or not, so
 * one class can carry either form. Clone copies whichever members are present by calling their own
 * Clone.
 */
package com.syrozo.obd_logic_frame.mgr_diag;

import android.os.Parcel;
import android.os.Parcelable;

//诊断逻辑输入参数[重点是加法输入项]
//输入数据,有多种形态, 例如模式, 追踪, 因此,加一个union转换
public class OLDiagDashBoard implements Parcelable
{
	//通用成员 -------------------------------------------------------------------------------------
	public int                          kind;
	public OLDiagModeDashBoard          modeDB;
	public OLDiagTraceDashBoard         traceDB;

	public OLDiagDashBoard()
	{
		kind = 0;
		modeDB = null;
		traceDB = null;
	}

	/**
	 * Kind 1 allocates an empty modeDB and kind 2 an empty traceDB. Any other value stores kind
	 * but leaves both members null.
	 */
	public OLDiagDashBoard(int iKind)
	{
		kind = iKind;
		switch(iKind)
		{
		case 1: // 模式
			modeDB = new OLDiagModeDashBoard();
			break;
		case 2: // 追踪
			traceDB = new OLDiagTraceDashBoard();
			break;
		}
	}

	public void Clear()
	{
		kind = 0;
		modeDB = null;
		traceDB = null;
	}

	public OLDiagDashBoard Clone()
	{
		OLDiagDashBoard oDst = new OLDiagDashBoard();
		oDst.kind = kind;
		if(modeDB != null)
		{
			oDst.modeDB = modeDB.Clone();
		}
		if(traceDB != null)
		{
			oDst.traceDB = traceDB.Clone();
		}
		return oDst;
	}

	//Parcelable-----------------------------------------------------------------------------------
	public static final Parcelable.Creator<OLDiagDashBoard> CREATOR = new Parcelable.Creator<OLDiagDashBoard>()
	{
		public OLDiagDashBoard createFromParcel(Parcel in)
		{
			return new OLDiagDashBoard(in);
		}

		public OLDiagDashBoard[] newArray(int size)
		{
			return new OLDiagDashBoard[size];
		}
	};

	@Override
	public int describeContents()
	{
		return 0;
	}

	/**
	 * Mirrors the order of writeToParcel. A member that writeParcelable wrote as null comes back
	 * null, so the unused form stays null after transfer.
	 */
	private OLDiagDashBoard(Parcel in)
	{
		kind = in.readInt();
		modeDB = in.readParcelable(OLDiagModeDashBoard.class.getClassLoader());
		traceDB = in.readParcelable(OLDiagTraceDashBoard.class.getClassLoader());
	}

	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		out.writeInt(kind);
		out.writeParcelable(modeDB, flags);
		out.writeParcelable(traceDB, flags);
	}

}
