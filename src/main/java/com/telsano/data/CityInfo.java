/*
 * City entry mapped by Gson and carried in ApiResponse.info: a city name, an Integer under
 * "isxianxing" and a string under "weihao". All fields are public and nullable.
 */
package com.telsano.data;

import java.io.Serializable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CityInfo implements Serializable {

	@Expose
	@SerializedName("cityname")
	public String cityName;

	@Expose
	@SerializedName("isxianxing")
	public Integer isXianxing;

	@Expose
	@SerializedName("weihao")
	public String code;

}
