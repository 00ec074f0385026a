/*
 * Parcelable leaf condition holding an item id, a relation code rel, an OLWarnSatisfyValue and
 * attr flag bits; the can-set bit is read and written only through StaticUtilWarn, and Clone
 * copies the satisfy value deeply.
 */
package com.syrozo.obd_logic_frame.mgr_warn;

import android.os.Parcel;
import android.os.Parcelable;

// 叶子条件
public class OLWarnLeafCond implements Parcelable {

	public int unitId;
	public int rel;
	public OLWarnSatisfyValue satisfyValue;
	public int attr; // 是否可让用户更改，参考IsCanSet的定义

	public OLWarnLeafCond() {
		super();
		unitId = 0;
		rel = 1;
		satisfyValue = new OLWarnSatisfyValue();
		attr = 0;
	}

	public OLWarnLeafCond(Parcel in) {
		super();
		unitId = in.readInt();
		rel = in.readInt();
		// satisfyValue sits between two ints in the parcel, so this order must match writeToParcel
		// exactly.
		satisfyValue = in.readParcelable(OLWarnSatisfyValue.class.getClassLoader());
		attr = in.readInt();
	}

	// 是否可让用户设置，用来禁用某些项目上的设置
	public boolean IsCanSet() {
		return StaticUtilWarn.OLWarnLeafCondAttr_IsCanSet(attr);
	}

	public void SetCanSet(boolean b) {
		// attr is recomputed by StaticUtilWarn from its current value and b, then stored back.
		attr = StaticUtilWarn.OLWarnLeafCondAttr_SetCanSet(attr, b);
	}

	public void Clear() {
		unitId = 0;
		rel = 1;
		// Clear resets satisfyValue to a fresh default value, as after construction.
		satisfyValue = new OLWarnSatisfyValue();
		attr = 0;
	}

	public OLWarnLeafCond Clone() {
		OLWarnLeafCond ret = new OLWarnLeafCond();
		ret.unitId = unitId;
		ret.rel = rel;
		// A null satisfyValue clones to the constructor's fresh default rather than null.
		if (satisfyValue != null) {
			ret.satisfyValue = satisfyValue.Clone();
		}
		ret.attr = attr;
		return ret;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(unitId);
		dest.writeInt(rel);
		dest.writeParcelable(satisfyValue, flags);
		dest.writeInt(attr);
	}

	public static final Parcelable.Creator<OLWarnLeafCond> CREATOR = new Creator<OLWarnLeafCond>() {
		@Override
		public OLWarnLeafCond[] newArray(int size) {
			return new OLWarnLeafCond[size];
		}

		@Override
		public OLWarnLeafCond createFromParcel(Parcel source) {
			return new OLWarnLeafCond(source);
		}
	};
};
