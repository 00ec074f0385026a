/*
 * Parses the JSON string of an UnderstanderResult into a RecognizeResult. parse first tries the
 * caller's command patterns, and only when none matches does it dispatch on "service" to a
 * subparser. Each subparser overrides parseText and calls the base version to copy "text" into
 * result.content. Static helpers shared by the subparsers turn location and date/time slots into
 * strings, PointInfo, RouteInfo and TimeInfo. Outcomes are reported through recognizeResult.isOk,
 * which parse returns.
 */
package com.telsano.speech.semantic;

import android.text.TextUtils;

import com.iflytek.cloud.UnderstanderResult;
import com.telsano.model.PointInfo;
import com.telsano.model.RecognizeResult;
import com.telsano.model.RouteInfo;
import com.telsano.model.TimeInfo;
import com.telsano.recognize.net.IntentDefinition;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SemanticParser {

	public static boolean parse(UnderstanderResult result, RecognizeResult recognizeResult,
			List<IntentDefinition> patterns) {
		String text = "";
		// A null result or an empty string fails at once, without touching content, action or
		// items.
		if (result == null || TextUtils.isEmpty(result.getResultString())) {
			recognizeResult.isOk = false;
			return recognizeResult.isOk;
		}
		text = result.getResultString();
		JSONTokener jsonTokener;
		try {
			jsonTokener = new JSONTokener(text);
			JSONObject textResult = new JSONObject(jsonTokener);
			String service = getStringOrEmpty(textResult, "service");
			// Own command patterns take precedence over the service specific parsers
			PatternParser patternParser = new PatternParser(patterns);
			if (!patternParser.parseText(textResult, recognizeResult)) {
				// An empty service, or one no case names, ends with isOk false; in the empty case
				// that is the false PatternParser set once "text" was read.
				if (isNotEmpty(service)) {
					switch (service) {
						case "map":
							RouteParser rParser = new RouteParser();
							rParser.parseText(textResult, recognizeResult);
							break;
						case "weather":
							WeatherParser wParser = new WeatherParser();
							wParser.parseText(textResult, recognizeResult);
							break;
						case "telephone":
							CallParser cParser = new CallParser();
							cParser.parseText(textResult, recognizeResult);
							break;
						case "app":
							AppParser aParser = new AppParser();
							aParser.parseText(textResult, recognizeResult);
							break;
						default:
							recognizeResult.isOk = false;
							break;
					}
				}
			}
		} catch (Exception e) {
			recognizeResult.isOk = false;
			e.printStackTrace();
		}
		return recognizeResult.isOk;
	}

	/**
	 * Base step for every subparser: it returns false when "text" is missing, and the overrides
	 * then skip their own work.
	 */
	boolean parseText(JSONObject textResult, RecognizeResult result) {
		boolean ok = false;
		try {
			result.content = textResult.getString("text");
			ok = true;
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return ok;
	}

	/**
	 * A missing key yields "" instead of an exception, so optional slots can be read without
	 * checks.
	 */
	static String getStringOrEmpty(JSONObject jsonObject, String key) throws JSONException {
		String value = "";
		if (jsonObject.has(key)) {
			value = jsonObject.getString(key);
		}
		return value;
	}

	/**
	 * An absent key gives an empty string, which the format cannot parse, so the ParseException
	 * reaches the caller.
	 */
	static Date parseDate(JSONObject obj, SimpleDateFormat format, String key)
			throws ParseException, JSONException {
		String sDate = getStringOrEmpty(obj, key);
		return format.parse(sDate);
	}

	static boolean isNotEmpty(String str) {
		if (str == null || str.length() == 0) {
			return false;
		}
		return true;
	}

	/**
	 * Returns null for a type that none of the five cases names.
	 */
	static String parseLocation(JSONObject obj) throws JSONException {
		String location = null;
		String type = obj.getString("type");
		switch (type) {
			case "LOC_BASIC":
				location = parseBasicLocation(obj);
				break;
			case "LOC_REGION":
				location = parseRegionLocation(obj);
				break;
			case "LOC_STREET":
				location = parseStreetLocation(obj);
				break;
			case "LOC_CROSS":
				location = parseCrossLocation(obj);
				break;
			case "LOC_POI":
				location = parsePoiLocation(obj);
				break;
		}
		return location;
	}

	static String parseBasicLocation(JSONObject obj) throws JSONException {
		String province = getStringOrEmpty(obj, "province");
		province = getStringOrEmpty(obj, "province");
		String city = getStringOrEmpty(obj, "city");
		// The CURRENT_CITY marker is dropped so that no city text is emitted for it.
		if (city.equals("CURRENT_CITY")) {
			city = "";
		}
		String cityAddr = getStringOrEmpty(obj, "cityAddr");
		String area = getStringOrEmpty(obj, "area");
		String areaAddr = getStringOrEmpty(obj, "areaAddr");
		String location = "";
		location += firstNonEmpty(province, province);
		// The address field wins over the plain name; for example, cityAddr "" and city "X"
		// contribute "X".
		location += firstNonEmpty(cityAddr, city);
		location += firstNonEmpty(areaAddr, area);
		return location;
	}

	/**
	 * The builders nest: street adds "street" to the basic part, region and cross build on street,
	 * and poi builds on region.
	 */
	static String parseStreetLocation(JSONObject obj) throws JSONException {
		return parseBasicLocation(obj) + getStringOrEmpty(obj, "street");
	}

	static String parseCrossLocation(JSONObject obj) throws JSONException {
		String location = parseStreetLocation(obj);
		String streets = getStringOrEmpty(obj, "streets");
		if (isNotEmpty(streets)) {
			// The streets value and a fixed suffix are appended only when streets is non-empty.
			location = location + streets + "交叉路口";
		}
		return location;
	}

	static String parseRegionLocation(JSONObject obj) throws JSONException {
		String location = parseStreetLocation(obj);
		String region = getStringOrEmpty(obj, "region");
		if (isNotEmpty(region)) {
			location = location + region;
		}
		return location;
	}

	static String parsePoiLocation(JSONObject obj) throws JSONException {
		String location = parseRegionLocation(obj);
		String poi = getStringOrEmpty(obj, "poi");
		if (isNotEmpty(poi)) {
			location = location + poi;
		}
		return location;
	}

	/**
	 * Returns a when it is non-empty, else b when it is non-empty, else ""; it never returns null.
	 */
	static String firstNonEmpty(String a, String b) {
		if (!isNotEmpty(a)) {
			if (isNotEmpty(b))
				return b;
			else
				return "";
		} else {
			return a;
		}
	}

	static PointInfo parseDateTime(JSONObject obj) throws JSONException {
		String sDate = getStringOrEmpty(obj, "date");
		String sTime = getStringOrEmpty(obj, "time");
		String sDateOrig = getStringOrEmpty(obj, "dateOrig");
		String sTimeOrig = getStringOrEmpty(obj, "timeOrig");

		PointInfo point = new PointInfo();

		if (isNotEmpty(sDate)) {
			try {
				SimpleDateFormat format = RecognizeResult.minuteFormat;
				// With a time, for example date D and time T, the string "D T" is parsed with
				// minuteFormat. Without a time, the date alone is parsed with dateFormat.
				if (isNotEmpty(sTime)) {
					sDate += " " + sTime;
				} else {
					format = RecognizeResult.dateFormat;
				}
				Date date = format.parse(sDate);
				point.date = date;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (isNotEmpty(sDateOrig)) {
			// The original wording is joined with no separator, and timeOrig is ignored when
			// dateOrig is empty.
			String desc = sDateOrig;
			if (isNotEmpty(sTimeOrig)) {
				desc += sTimeOrig;
			}
			point.dateDesc = desc;
		}

		return point;
	}

	/**
	 * Same steps as parseDateTime, applied to the end-prefixed keys of an interval.
	 */
	static PointInfo parseEndDateTime(JSONObject obj) throws JSONException {
		String sDate = getStringOrEmpty(obj, "endDate");
		String sTime = getStringOrEmpty(obj, "endTime");
		String sDateOrig = getStringOrEmpty(obj, "endDateOrig");
		String sTimeOrig = getStringOrEmpty(obj, "endTimeOrig");

		PointInfo point = new PointInfo();

		if (isNotEmpty(sDate)) {
			try {
				SimpleDateFormat format = RecognizeResult.minuteFormat;
				if (isNotEmpty(sTime)) {
					sDate += " " + sTime;
				} else {
					format = RecognizeResult.dateFormat;
				}
				Date date = format.parse(sDate);
				point.date = date;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (isNotEmpty(sDateOrig)) {
			String desc = sDateOrig;
			if (isNotEmpty(sTimeOrig)) {
				desc += sTimeOrig;
			}
			point.dateDesc = desc;
		}

		return point;
	}

	static RouteInfo parseDateInterval(JSONObject obj) throws JSONException {
		RouteInfo info = new RouteInfo();
		info.beginPoint = parseDateTime(obj);
		info.endPoint = parseEndDateTime(obj);
		return info;
	}

	/**
	 * kind is 0, 1 or 2 for basic, interval and original; an unknown or missing type returns null
	 * instead of a TimeInfo.
	 */
	static TimeInfo parseDateType(JSONObject obj) throws JSONException {
		TimeInfo info = new TimeInfo();
		String type = getStringOrEmpty(obj, "type");
		switch (type) {
			case "DT_BASIC":
				info.kind = 0;
				info.point = parseDateTime(obj);
				break;
			case "DT_INTERVAL":
				info.kind = 1;
				info.line = parseDateInterval(obj);
				break;
			case "DT_ORIGINAL":
				info.kind = 2;
				info.timeOriginal = getStringOrEmpty(obj, "date");
				break;
			default:
				info = null;
		}
		return info;
	}
}
