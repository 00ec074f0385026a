/*
 * One forecast entry for a place and day. toString prints every field on its own CRLF-terminated
 * line. The day uses the date-only format, the update time is formatted to the minute, and missing
 * values print as null.
 */
package com.telsano.model;

import java.util.Date;

public class WeatherDetail extends BaseInfo {

	public Date lastUpdateTime;
	public String airQuality;
	public Date date;
	public String city;
	public String wind;
	public String windLevel;
	public String humidity;
	public String weather;
	public String tempRange;
	public String province;

	@Override
	public String toString() {
		String t = "";
		t+=appendString("airQuality", airQuality, true);
		t+=appendDate("date", date, RecognizeResult.dateFormat,true);
		t+=appendDate("lastUpdateTime", lastUpdateTime, RecognizeResult.minuteFormat,true);
		t+=appendString("city", city, true);
		t+=appendString("wind", wind, true);
		t+=appendString("windLevel", windLevel, true);
		t+=appendString("humidity", humidity, true);
		t+=appendString("weather", weather, true);
		t+=appendString("tempRange", tempRange, true);
		t+=appendString("province", province, true);
		return t;
    }

}
