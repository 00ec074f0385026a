/*
 * Parcelable warning content made of two second values, checkSecond and warnSecondSpan (defaults
 * 60 and 120), and an array of OLWarnAction; OLMgrWarn passes it to the native layer when creating
 * a unit or setting its dashboard, and copies it deeply through Clone.
 */
package com.syrozo.obd_logic_frame.mgr_warn;

import android.os.Parcel;
import android.os.Parcelable;

// 智能提醒实际内容
public class OLWarnDashBoard implements Parcelable {

	public int checkSecond;
	public int warnSecondSpan;
	public OLWarnAction[] actions;

	public OLWarnDashBoard() {
		super();
		checkSecond = 60;
		warnSecondSpan = 120;
		actions = new OLWarnAction[0];
	}

	public OLWarnDashBoard(Parcel in) {
		super();
		checkSecond = in.readInt();
		warnSecondSpan = in.readInt();

		// Same null-to-empty rule as OLWarnCond, so a parcelled null actions array comes back as
		// an empty one.
		Parcelable[] paracels = in.readParcelableArray(OLWarnAction.class.getClassLoader());
		if (paracels != null) {
			actions = new OLWarnAction[paracels.length];
			for (int i = 0; i < paracels.length; ++i) {
				actions[i] = (OLWarnAction) paracels[i];
			}
		} else {
			actions = new OLWarnAction[0];
		}
	}

	public void Clear() {
		checkSecond = 2;
		warnSecondSpan = 2;
		actions = null;
	}

	public OLWarnDashBoard Clone() {
		OLWarnDashBoard ret = new OLWarnDashBoard();
		ret.checkSecond = checkSecond;
		ret.warnSecondSpan = warnSecondSpan;
		// Each action is cloned on its own, and a null actions array leaves the clone with the
		// constructor's empty array.
		if (actions != null) {
			ret.actions = new OLWarnAction[actions.length];
			for (int i = 0; i < actions.length; ++i) {
				ret.actions[i] = actions[i].Clone();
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
		dest.writeInt(checkSecond);
		dest.writeInt(warnSecondSpan);
		dest.writeParcelableArray(actions, flags);
	}

	public static final Parcelable.Creator<OLWarnDashBoard> CREATOR = new Creator<OLWarnDashBoard>() {
		@Override
		public OLWarnDashBoard[] newArray(int size) {
			return new OLWarnDashBoard[size];
		}

		@Override
		public OLWarnDashBoard createFromParcel(Parcel source) {
			return new OLWarnDashBoard(source);
		}
	};
};
