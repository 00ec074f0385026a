/*
 * Weather answer for a location. The constructor starts the list empty, so toString can loop over
 * it at once, printing the time info, the location, and each entry numbered from 0.
 */
package com.telsano.model;

import java.util.ArrayList;
import java.util.List;

public class WeatherInfo extends BaseInfo {

	public String location;
	public List<WeatherDetail> weathers;
	
	public WeatherInfo() {
        weathers = new ArrayList<>();
    }

	@Override
	public String toString() {
		String t = "WeatherInfo:\r\n";
		t += appendObject("timeInfo", timeInfo,true);
		t += appendString("location", location,true);
		t += "\r\n";
		int i = 0;
		for (WeatherDetail w : weathers) {
			t += "Weather";
			t += i;
			t += "th:\r\n";
			t += w.toString();
			t += "\r\n";
			i++;
		}
		return t;
    }

	public TimeInfo timeInfo;

}
