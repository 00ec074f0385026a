/*
 * Weather reply body with the city from "currentCity", a ZoneInfo list from "index" and a
 * WeatherDay list from "weather_data", all held in public fields.
 */
package com.telsano.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.List;

public class WeatherInfo implements Serializable {
    @Expose
    @SerializedName("currentCity")
    public String city;

    @Expose
    @SerializedName("index")
    public List<ZoneInfo> indexes;

    @Expose
    @SerializedName("weather_data")
    public List<WeatherDay> weatherList;
}
