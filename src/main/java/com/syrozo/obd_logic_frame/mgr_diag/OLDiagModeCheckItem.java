/*
 * Describes one root check item of a mode diagnosis: an item id plus an optional array of child
 * item ids. The helpers grow or replace the child array and Clone copies it. The Parcelable
 * methods send the array's length ahead of its contents so the reader can size the array first.
 */
package com.syrozo.obd_logic_frame.mgr_diag;

import android.os.Parcel;
import android.os.Parcelable;

//诊断应用层 - 诊断逻辑声明[模式检查项]， 使用子节点表达方式，该项若有子节点，则不能再声明数值
public class OLDiagModeCheckItem implements Parcelable
{
	//通用成员 -------------------------------------------------------------------------------------
	public int                          itemId; 		// 树节点编号，用于索引唯一项
	public int[]					    subItems;       // 可选子树项

	//辅助函数
	public int GetSutItemCount()
	{
		return (subItems == null) ? 0 : subItems.length;
	}

	/**
	 * Returns a new array with the given ids first and the current children after them, without
	 * removing duplicates. For example, children {7,8} and argument {3} give {3,7,8}. Null on
	 * either side counts as empty, so the result is never null.
	 */
	public int[] GetAlreadSeledItemIds(int[] iAlreadySelIds)
	{
		int[] iOutIds = null;
		{
			int iSrc0Cnt = (subItems != null) ? (subItems.length) : 0;
			int iSrc1Cnt = (iAlreadySelIds != null) ? (iAlreadySelIds.length) : 0;

			int iNewCnt = iSrc0Cnt + iSrc1Cnt;
			iOutIds = new int[iNewCnt];

			int iIdx = 0;
			if(iAlreadySelIds != null)
			{
				for(int i=0; i<iAlreadySelIds.length; i++)
				{
					iOutIds[i] = iAlreadySelIds[i];
				}
				iIdx += iAlreadySelIds.length;
			}
			if(subItems != null)
			{
				for(int i=0; i<subItems.length; i++)
				{
					iOutIds[iIdx+i] = subItems[i];
				}
			}
		}
		return iOutIds;
	}

	/**
	 * Appended ids therefore land in front of the existing children, not behind them.
	 */
	public void AddSeledItemIds(int[] iAppendSelIds)
	{
		int[] iAlreadySelIds = GetAlreadSeledItemIds(iAppendSelIds);
		subItems = iAlreadySelIds;
	}

	/**
	 * Stores a copy, so later changes to the caller's array do not reach this item. Null clears
	 * the children.
	 */
	public void SetSeledItemIds(int[] iSelIds)
	{
		if(iSelIds==null)
		{
			subItems = null;
		}
		else
		{
			subItems = iSelIds.clone();
		}
	}

	public OLDiagModeCheckItem()
	{
		itemId = 0;
		subItems = new int[0];
	}

	/**
	 * The constructor sets an empty array, but this sets subItems to null; GetSutItemCount reports
	 * 0 for both.
	 */
	public void Clear()
	{
		itemId = 0;
		subItems = null;
	}

	public OLDiagModeCheckItem Clone()
	{
		OLDiagModeCheckItem oDst = new OLDiagModeCheckItem();
		oDst.itemId = itemId;
		if(subItems != null)
		{
			oDst.subItems = subItems.clone();
		}
		return oDst;
	}


	//Parcelable-----------------------------------------------------------------------------------
	public static final Parcelable.Creator<OLDiagModeCheckItem> CREATOR = new Parcelable.Creator<OLDiagModeCheckItem>()
	{
		public OLDiagModeCheckItem createFromParcel(Parcel in)
		{
			return new OLDiagModeCheckItem(in);
		}

		public OLDiagModeCheckItem[] newArray(int size)
		{
			return new OLDiagModeCheckItem[size];
		}
	};

	@Override
	public int describeContents()
	{
		return 0;
	}

	/**
	 * A null subItems is written as length 0 with an empty array, so after a round trip it becomes
	 * an empty array rather than null.
	 */
	private OLDiagModeCheckItem(Parcel in)
	{
		itemId = in.readInt();
		subItems = new int[in.readInt()];
		in.readIntArray(subItems);
	}

	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		out.writeInt(itemId);
		out.writeInt((subItems == null) ? 0 : subItems.length);
		out.writeIntArray((subItems == null) ? new int[0] : subItems);
	}
}
