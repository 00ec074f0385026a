/*
 * Bundles the inputs for a trace diagnosis: a begin condition, an end condition, and the ids of
 * the items to watch, with a parallel flag array saying whether each is shown. Clone and the
 * Parcelable methods carry all four members. Each of the two arrays is sent as a length followed
 * by its contents.
 */
package com.syrozo.obd_logic_frame.mgr_diag;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 诊断逻辑输入参数[追踪条件]
 */
public class OLDiagTraceDashBoard implements Parcelable
{
	//通用成员 -------------------------------------------------------------------------------------
	public OLDiagTraceCond				beginCond; 			// 开始条件,多级条件, 对应rel = 1,2,3关系
	public OLDiagTraceCond				endCond; 			// 结束条件
	public int[]						checkItems; 		// 选择监看的项目,对应要返回结果 LEDiagTraceRetActualItem中的itemId
	public boolean[]					checkItemsShowed; 	// 监看项目是否显示到界面,对应要返回结果 LEDiagTraceRetActualItem中的itemId

	public OLDiagTraceDashBoard()
	{
		beginCond = new OLDiagTraceCond();
		endCond = new OLDiagTraceCond();
		checkItems = new int[0];
		checkItemsShowed = new boolean[0];
	}

	public void Clear()
	{
		beginCond = null;
		endCond = null;
		checkItems = null;
		checkItemsShowed = null;
	}

	/**
	 * Starts from a freshly constructed board, so a member that is null here comes out in the copy
	 * as an empty condition or an empty array rather than null. checkItemsShowed is copied only
	 * alongside checkItems, so the two are expected to be set together.
	 */
	public OLDiagTraceDashBoard Clone()
	{
		OLDiagTraceDashBoard oDst = new OLDiagTraceDashBoard();
		if(beginCond != null)
		{
			oDst.beginCond = beginCond.Clone();
		}
		if(endCond != null)
		{
			oDst.endCond = endCond.Clone();
		}

		if(checkItems != null)
		{
			oDst.checkItems = checkItems.clone();
			oDst.checkItemsShowed = checkItemsShowed.clone();
		}
		return oDst;
	}

	//Parcelable-----------------------------------------------------------------------------------
	public static final Parcelable.Creator<OLDiagTraceDashBoard> CREATOR = new Parcelable.Creator<OLDiagTraceDashBoard>()
	{
		public OLDiagTraceDashBoard createFromParcel(Parcel in)
		{
			return new OLDiagTraceDashBoard(in);
		}

		public OLDiagTraceDashBoard[] newArray(int size)
		{
			return new OLDiagTraceDashBoard[size];
		}
	};

	@Override
	public int describeContents()
	{
		return 0;
	}

	/**
	 * Both lengths are read before either array, so each array can be allocated at its own size
	 * before readIntArray and readBooleanArray fill it. This order must match writeToParcel.
	 */
	private OLDiagTraceDashBoard(Parcel in)
	{
		beginCond = in.readParcelable(OLDiagTraceCond.class.getClassLoader());
		endCond = in.readParcelable(OLDiagTraceCond.class.getClassLoader());
		int iCheckItemCnt = in.readInt();
        int iCheckItemCntShowed = in.readInt();
		checkItems = new int[iCheckItemCnt];
		checkItemsShowed = new boolean[iCheckItemCntShowed];
		in.readIntArray(checkItems);
		in.readBooleanArray(checkItemsShowed);
	}

	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		out.writeParcelable(beginCond, flags);
		out.writeParcelable(endCond, flags);
		// Null arrays are sent as length 0 with an empty array, so they read back as empty rather
		// than null.
		out.writeInt((checkItems == null) ? 0 : checkItems.length);
        out.writeInt((checkItemsShowed == null) ? 0 : checkItemsShowed.length);
		if(checkItems != null)
		{
			out.writeIntArray(checkItems);
		}
		else
		{
			out.writeIntArray(new int[0]);
		}
		if(checkItemsShowed != null)
		{
			out.writeBooleanArray(checkItemsShowed);
		}
		else
		{
			out.writeBooleanArray(new boolean[0]);
		}
	}

}
