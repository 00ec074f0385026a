/*
 * Holds one level of a trace condition: a relation code and an array of leaf conditions. Clone
 * copies each leaf through its own Clone. The Parcelable methods write the relation followed by
 * the leaf array and restore it as an array of OLDiagTraceLeafCond.
 */
package com.syrozo.obd_logic_frame.mgr_diag;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 诊断应用层 - 诊断逻辑声明[追踪条件]
 */
public class OLDiagTraceCond implements Parcelable
{
    //通用成员 -------------------------------------------------------------------------------------
    public int rel;			//各个元素关系为, 1 与逻辑,  2 或逻辑,  3 非逻辑,  假定所有的叶子元素都是与逻辑,
    // 当选与 或时,需要将所有的子节点加入本列表中,由逻辑运算关系,然后在运算后继续下一层的运算
    public OLDiagTraceLeafCond[] leafConds;	// LEDiagTraceLeafCond[] ,根据rel提取所有的叶子,假定所有的叶子元素都是与逻辑

    public OLDiagTraceCond()
    {
        rel = 1;	//order先定义到1,定义子节点后在引用时再修正
        leafConds = new OLDiagTraceLeafCond[0];
    }

    /**
     * Sets leafConds to null, while the constructor uses an empty array. In that case Clone keeps
     * the copy's empty array, and the parcel path reads the null back as empty.
     */
    public void Clear()
    {
        rel = 1;
        leafConds = null;
    }

    /**
     * Every leafConds entry must be non-null, because each one is cloned without a check.
     */
    public OLDiagTraceCond Clone()
    {
        OLDiagTraceCond oDst = new OLDiagTraceCond();
        oDst.rel = rel;
        if(leafConds != null)
        {
            oDst.leafConds = new OLDiagTraceLeafCond[leafConds.length];
            for(int i=0; i<leafConds.length; i++)
            {
                oDst.leafConds[i] = leafConds[i].Clone();
            }
        }
        return oDst;
    }

    //Parcelable-----------------------------------------------------------------------------------
    public static final Parcelable.Creator<OLDiagTraceCond> CREATOR = new Parcelable.Creator<OLDiagTraceCond>()
    {
        public OLDiagTraceCond createFromParcel(Parcel in)
        {
            return new OLDiagTraceCond(in);
        }

        public OLDiagTraceCond[] newArray(int size)
        {
            return new OLDiagTraceCond[size];
        }
    };

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Must read in the same order writeToParcel writes. The untyped Parcelable array is copied
     * element by element because it cannot be cast to OLDiagTraceLeafCond[] directly.
     */
    public OLDiagTraceCond(Parcel in)
    {
        rel = in.readInt();
        Parcelable[] oDiagTraceLeafConds = in.readParcelableArray(OLDiagTraceLeafCond.class.getClassLoader());
        if(oDiagTraceLeafConds != null)
        {
            leafConds = new OLDiagTraceLeafCond[oDiagTraceLeafConds.length];
            for(int i=0; i<oDiagTraceLeafConds.length; i++)
            {
                leafConds[i] = (OLDiagTraceLeafCond) oDiagTraceLeafConds[i];
            }
        }
        else
        {
            leafConds = new OLDiagTraceLeafCond[0];
        }
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        out.writeInt(rel);
        out.writeParcelableArray(leafConds, flags);
    }
}
