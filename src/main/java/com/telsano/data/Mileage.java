/*
 * Read-only Gson pair of two Long values under keys m and t. Either one is null when its key is
 * missing.
 */
package com.telsano.data;

import java.io.Serializable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Mileage implements Serializable {
	@Expose
	@SerializedName("m")
	private Long mileage;

	@Expose
	@SerializedName("t")
	private Long time;

	public final Long getMileage() {
		return mileage;
	}

	public final Long getTime() {
		return time;
	}
}
