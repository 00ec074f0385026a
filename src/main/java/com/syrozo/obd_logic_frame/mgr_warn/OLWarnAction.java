/*
 * Parcelable warning action holding a kind, a content string, a content format and its OLWarnCond,
 * defaulting to kind 1, null strings and an empty condition; Clone copies deeply down through the
 * condition.
 */
package com.syrozo.obd_logic_frame.mgr_warn;

import android.os.Parcel;
import android.os.Parcelable;

// 智能提醒动作
public class OLWarnAction implements Parcelable {

	public int tixingKind;
	public String tixingContent;
	public String tixingContentFormat;
	public OLWarnCond cond;

	public OLWarnAction() {
		super();
		tixingKind = 1;
		tixingContent = null;
		tixingContentFormat = null;
		cond = new OLWarnCond();
	}

	/**
	 * Read order must mirror writeToParcel: int, two strings, then the condition.
	 */
	public OLWarnAction(Parcel in) {
		super();
		tixingKind = in.readInt();
		tixingContent = in.readString();
		tixingContentFormat = in.readString();
		cond = in.readParcelable(OLWarnCond.class.getClassLoader());
	}

	public void Clear() {
		tixingKind = 1;
		tixingContent = null;
		tixingContentFormat = null;
		cond = null;
	}

	public OLWarnAction Clone() {
		OLWarnAction ret = new OLWarnAction();
		if (tixingContent != null) {
			ret.tixingContent = new String(tixingContent);
		}
		if (tixingContentFormat != null) {
			ret.tixingContentFormat = new String(tixingContentFormat);
		}
		ret.tixingKind = tixingKind;
		// When cond is null the clone keeps the default empty OLWarnCond from the constructor
		// rather than null.
		if (cond != null) {
			ret.cond = cond.Clone();
		}
		return ret;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(tixingKind);
		dest.writeString(tixingContent);
		dest.writeString(tixingContentFormat);
		dest.writeParcelable(cond, flags);
	}

	public static final Parcelable.Creator<OLWarnAction> CREATOR = new Creator<OLWarnAction>() {
		@Override
		public OLWarnAction[] newArray(int size) {
			return new OLWarnAction[size];
		}

		@Override
		public OLWarnAction createFromParcel(Parcel source) {
			return new OLWarnAction(source);
		}
	};
};
