package com.telsano.data;

import java.io.Serializable;

import com.e.a.a.a_2;
import com.e.a.a.b_2;

public class ApiResponse implements Serializable {

	@a_2
	@b_2(a = "returncode")
	public String returnCode;

	@a_2
	@b_2(a = "errorContent")
	public String errorMessage;

	@a_2
	@b_2(a = "information")
	public CityInfo info;

	/**
	 * Only "000000" counts as success, so "000001" does not. A null returnCode throws
	 * NullPointerException.
	 */
	public boolean isSuccess() {
		return returnCode.equals("000000");
	}

}
