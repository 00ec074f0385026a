/*
 * Parcelable combined condition: a relation code rel (default 1) over an array of OLWarnLeafCond,
 * copied deeply by Clone.
 */
package com.syrozo.obd_logic_frame.mgr_warn;

import android.os.Parcel;
import android.os.Parcelable;

// 组合条件
public class OLWarnCond implements Parcelable {

	public int rel;
	public OLWarnLeafCond[] leafConds;

	public OLWarnCond() {
		super();
		rel = 1;
		leafConds = new OLWarnLeafCond[0];
	}

	public OLWarnCond(Parcel in) {
		super();
		rel = in.readInt();
		// A null array in the parcel, as written when leafConds was null after Clear, becomes an
		// empty array, so a parcel round trip never yields null leafConds.
		Parcelable[] paracels = in.readParcelableArray(OLWarnLeafCond.class.getClassLoader());
		if (paracels != null) {
			leafConds = new OLWarnLeafCond[paracels.length];
			for (int i = 0; i < paracels.length; ++i) {
				leafConds[i] = (OLWarnLeafCond) paracels[i];
			}
		} else {
			leafConds = new OLWarnLeafCond[0];
		}
	}

	public void Clear() {
		rel = 1;
		leafConds = null;
	}

	public OLWarnCond Clone() {
		OLWarnCond ret = new OLWarnCond();
		ret.rel = rel;
		// A null leafConds clones to the constructor's empty array; each element is copied with
		// OLWarnLeafCond.Clone.
		if (leafConds != null) {
			ret.leafConds = new OLWarnLeafCond[leafConds.length];
			for (int i = 0; i < leafConds.length; ++i) {
				ret.leafConds[i] = leafConds[i].Clone();
			}
		}
		return ret;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(rel);
		dest.writeParcelableArray(leafConds, flags);
	}

	public static final Parcelable.Creator<OLWarnCond> CREATOR = new Creator<OLWarnCond>() {
		@Override
		public OLWarnCond[] newArray(int size) {
			return new OLWarnCond[size];
		}

		@Override
		public OLWarnCond createFromParcel(Parcel source) {
			return new OLWarnCond(source);
		}
	};
};
