/*
 * Turns a "weather" service QUERY result into a WeatherInfo. The location and datetime slots go
 * through the shared helpers, and each element of data.result becomes a WeatherDetail, in array
 * order. A missing required object or a failed field parse aborts the whole result through the
 * catch, which clears isOk.
 */
package com.telsano.speech.semantic;

import com.telsano.model.RecognizeResult;
import com.telsano.model.WeatherDetail;
import com.telsano.model.WeatherInfo;

import java.text.ParseException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class WeatherParser extends SemanticParser {

	@Override
	boolean parseText(JSONObject textResult, RecognizeResult result) {
		boolean ok = super.parseText(textResult, result);
		if (ok) {
			try {
				String operation = textResult.getString("operation");
				if (operation.equals("QUERY")) {
					JSONObject semanticResult = textResult.getJSONObject("semantic");
					JSONObject slots = semanticResult.getJSONObject("slots");
					JSONObject locationObj = slots.getJSONObject("location");
					// Both slots are required, but an unknown datetime type only leaves timeInfo
					// null.
					JSONObject dateTimeObj = slots.getJSONObject("datetime");
					WeatherInfo weatherInfo = new WeatherInfo();
					weatherInfo.location = parseLocation(locationObj);
					weatherInfo.timeInfo = parseDateType(dateTimeObj);
					JSONObject data = textResult.getJSONObject("data");
					JSONArray weatherObjs = data.getJSONArray("result");
					// An empty result array still succeeds, with no details.
					for (int i = 0; i < weatherObjs.length(); i++) {
						JSONObject o = weatherObjs.getJSONObject(i);
						WeatherDetail weather = parseWeatherInfo(o);
						weatherInfo.weathers.add(weather);
					}
					result.action = 4;
					result.isOk = true;
					result.items.add(weatherInfo);
				} else {
					result.isOk = false;
				}
			} catch (Exception e) {
				result.isOk = false;
				e.printStackTrace();
			}
			ok = result.isOk;
		}
		return ok;
	}

	/**
	 * Copies the string fields as given, using "" for absent ones. Only the two date fields are
	 * parsed, and an absent or malformed one throws, failing the whole query.
	 */
	private WeatherDetail parseWeatherInfo(JSONObject obj) throws ParseException, JSONException {
		WeatherDetail detail = new WeatherDetail();
		detail.airQuality = getStringOrEmpty(obj, "airQuality");
		detail.date = parseDate(obj, RecognizeResult.dateFormat, "date");
		detail.lastUpdateTime = parseDate(obj, RecognizeResult.dateTimeFormat, "lastUpdateTime");
		detail.city = getStringOrEmpty(obj, "city");
		detail.wind = getStringOrEmpty(obj, "wind");
		detail.windLevel = getStringOrEmpty(obj, "windLevel");
		detail.humidity = getStringOrEmpty(obj, "humidity");
		detail.weather = getStringOrEmpty(obj, "weather");
		detail.tempRange = getStringOrEmpty(obj, "tempRange");
		detail.province = getStringOrEmpty(obj, "province");
		return detail;
	}

}
