/*
 * Describes a single trace condition: which item is tested, the comparison code, the value to
 * compare against, and an attribute bit mask. The can-set bit of the mask is read and changed
 * through StaticUtilDiag helpers. Clone copies the value through its own Clone, and the parcel
 * carries all four fields in a fixed order.
 */
package com.syrozo.obd_logic_frame.mgr_diag;

import android.os.Parcel;
import android.os.Parcelable;

//诊断应用层 - 诊断逻辑声明[追踪条件项]
public class OLDiagTraceLeafCond implements Parcelable
{
	//通用成员 -------------------------------------------------------------------------------------
	public int itemId; 		// 条件项对应项目id
	public int rel; 		// 关系， 1 =，  2 >,  3 <, 4 ≥,  5 ≤, 6 正位, 7 负位 (在位 6, 7 硬件开关量时可用)
	public OLDiagTraceSatisfyValueUnion satisfyValue;	//用在区间时，第一个元素是下限值，第2个元素是上限值，否则只用第一个
	public int attr;		//是否可以设置，详见属性掩码

	public OLDiagTraceLeafCond()
	{
		itemId = 0;
		rel = 1;
		satisfyValue = new OLDiagTraceSatisfyValueUnion();
		attr = 0;
	}

	//属性掩码[0-31]
	//					低16位，该位标识是否可设置
	//					高16位，该位标识是否是0元素
	//						0元素，表示这个项不会添加到开始条件，监视条件，结束条件中去
	public boolean isCanSet()
	{
		return StaticUtilDiag.OLDiagTraceLeafCondAttr_IsCanSet(attr);
	}
	public void SetCanSet(boolean bCanSet)
	{
		attr = StaticUtilDiag.OLDiagTraceLeafCondAttr_SetCanSet(attr, bCanSet);
	}

	/**
	 * Leaves satisfyValue null, unlike the constructor. Clone then gives the copy a fresh default
	 * value, while the parcel sends null and reads it back as null.
	 */
	public void Clear()
	{
		itemId = 0;
		rel = 1;
		satisfyValue = null;
		attr = 0;
	}
		
	public OLDiagTraceLeafCond Clone()
	{
		OLDiagTraceLeafCond oDst = new OLDiagTraceLeafCond();
		oDst.itemId = itemId;
		oDst.rel = rel;
		if(satisfyValue != null)
		{
			oDst.satisfyValue = satisfyValue.Clone();
		}
		oDst.attr = attr;
		return oDst;
	}

	//Parcelable-----------------------------------------------------------------------------------
	public static final Parcelable.Creator<OLDiagTraceLeafCond> CREATOR = new Parcelable.Creator<OLDiagTraceLeafCond>()
	{
		public OLDiagTraceLeafCond createFromParcel(Parcel in)
		{
			return new OLDiagTraceLeafCond(in);
		}

		public OLDiagTraceLeafCond[] newArray(int size)
		{
			return new OLDiagTraceLeafCond[size];
		}
	};

	@Override
	public int describeContents()
	{
		return 0;
	}

	/**
	 * Field order must match writeToParcel: item id, relation, value, then attribute.
	 */
	public OLDiagTraceLeafCond(Parcel in)
	{
		itemId = in.readInt();
		rel = in.readInt();
		satisfyValue = in.readParcelable(OLDiagTraceSatisfyValueUnion.class.getClassLoader());
		attr = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		out.writeInt(itemId);
		out.writeInt(rel);
		out.writeParcelable(satisfyValue, flags);
		out.writeInt(attr);
	}
}
