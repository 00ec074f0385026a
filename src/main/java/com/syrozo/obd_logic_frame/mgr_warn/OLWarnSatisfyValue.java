/*
 * A Parcelable with no state. The Parcel constructor reads nothing, writeToParcel writes nothing,
 * and Clone returns a fresh empty instance, so a parcel round trip yields another empty object.
 */
package com.syrozo.obd_logic_frame.mgr_warn;

import android.os.Parcel;
import android.os.Parcelable;

// 叶子条件的满足值
public class OLWarnSatisfyValue implements Parcelable {

	public OLWarnSatisfyValue() {
		super();
	}

	public OLWarnSatisfyValue(Parcel in) {
		super();
	}

	public OLWarnSatisfyValue Clone() {
		return new OLWarnSatisfyValue();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}

	/**
	 * Android rebuilds instances from a Parcel through this field, so it must stay public static
	 * final and be named CREATOR.
	 */
	public static final Parcelable.Creator<OLWarnSatisfyValue> CREATOR = new Creator<OLWarnSatisfyValue>() {
		@Override
		public OLWarnSatisfyValue[] newArray(int size) {
			return new OLWarnSatisfyValue[size];
		}

		@Override
		public OLWarnSatisfyValue createFromParcel(Parcel source) {
			return new OLWarnSatisfyValue(source);
		}
	};
}
