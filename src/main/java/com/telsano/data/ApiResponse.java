/*
 * Reply envelope mapped by Gson, holding a return code, an error text and a CityInfo payload;
 * isSuccess tests the code.
 */
package com.telsano.data;

import java.io.Serializable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ApiResponse implements Serializable {

	@Expose
	@SerializedName("returncode")
	public String returnCode;

	@Expose
	@SerializedName("errorContent")
	public String errorMessage;

	@Expose
	@SerializedName("information")
	public CityInfo info;

	/**
	 * True only for the exact string "000000". When the returncode key is absent the field is
	 * null, and this throws NullPointerException.
	 */
	public boolean isSuccess() {
		return returnCode.equals("000000");
	}

}
