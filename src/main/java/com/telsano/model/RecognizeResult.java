/*
 * Top-level outcome of one recognition: the recognized text, a success flag, an action code and
 * the detail items. The typed getters cast the first item to the type that matches the action, and
 * return null when the action differs or there are no items. The static date formats are shared by
 * PointInfo and WeatherDetail when printing.
 */
package com.telsano.model;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class RecognizeResult {

	public static SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd", Locale.getDefault());

	public static SimpleDateFormat minuteFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm", Locale.getDefault());

	public static SimpleDateFormat dateTimeFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss", Locale.getDefault());

	/**
	 * toString indexes this array with action, so action must stay between 0 and 5. For example, 3
	 * prints as Navi.
	 */
	public static final String[] actionNames = new String[] { "Unknown", "Cmd",
			"TelPhone", "Navi", "Weather", "OpenApp" };

	public String content;
	public boolean isOk = false;
	// index into actionNames
	public int action = 0;
	public List<BaseInfo> items = new ArrayList<>();

	public CmdInfo getCmdInfo() {
		CmdInfo result = null;
		if (action == 1 && items != null && items.size() > 0) {
			result = (CmdInfo) items.get(0);
		}
		return result;
	}

	public NaviInfo2 getNaviInfo() {
		NaviInfo2 result = null;
		if (action == 3 && items != null && items.size() > 0) {
			result = (NaviInfo2) items.get(0);
		}
		return result;
	}

	public PhoneInfo getPhoneInfo() {
		PhoneInfo result = null;
		if (action == 2 && items != null && items.size() > 0) {
			result = (PhoneInfo) items.get(0);
		}
		return result;
	}

	@Override
	public String toString() {
		String t = "";
		t += "content=";
		t += content;
		t += "\r\n";
		t += "isOk=";
		t += isOk;
		t += "\r\n";
		t += "action=";

		t+=actionNames[action];

        for (BaseInfo baseInfo : items) {
            t += "\r\n";
            t += "\r\n";
            t += baseInfo.toString();
        }
		return t;
	}

}
