package com.telsano.data;

import java.io.Serializable;

import com.e.a.a.a_2;
import com.e.a.a.b_2;

/**
 * Public fields are read and written directly; there are no accessors.
 */
public class CityInfo implements Serializable {

	@a_2
	@b_2(a = "cityname")
	public String cityName;

	@a_2
	@b_2(a = "isxianxing")
	public Integer isXianxing;

	@a_2
	@b_2(a = "weihao")
	public String code;

}
