package com.telsano.data;

import java.io.Serializable;

import com.e.a.a.a_2;
import com.e.a.a.b_2;

public class WeatherDay implements Serializable {

	@a_2
	@b_2(a = "date")
	public String date;

	@a_2
	@b_2(a = "weather")
	public String weather;

	@a_2
	@b_2(a = "wind")
	public String wind;

	@a_2
	@b_2(a = "temperature")
	public String temperature;

	/**
	 * Returns the text after the last "：" without its final character, so "ab：12)" gives "12".
	 * Without "：" only the last character is dropped. Null, empty, or "：" as the last character
	 * gives "".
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
