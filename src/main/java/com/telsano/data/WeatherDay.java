/*
 * Day of weather text mapped by Gson as four public strings, plus a helper that cuts out part of
 * the date text.
 */
package com.telsano.data;

import java.io.Serializable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class WeatherDay implements Serializable {

	@Expose
	@SerializedName("date")
	public String date;

	@Expose
	@SerializedName("weather")
	public String weather;

	@Expose
	@SerializedName("wind")
	public String wind;

	@Expose
	@SerializedName("temperature")
	public String temperature;

	/**
	 * Takes the text after the last fullwidth colon and drops the final character, so "ab：cd!"
	 * gives "cd". Without that colon the start index is 0, so "abc" gives "ab". A null or empty
	 * date, or a colon in last place, throws inside the try, and the method returns an empty
	 * string.
	 */
	public String getDateValue() {
		String str = "";
		try {
			str = date.substring(date.lastIndexOf("：") + 1,
					date.length() - 1);
		} catch (Exception ex) {
			str = "";
		}
		return str;
	}
}
