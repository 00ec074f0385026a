/*
 * Gson-mapped pair of Integer bounds, with min under "m" and max under "t". Nothing here checks
 * that min is at most max, or that either bound is set.
 */
package com.telsano.data;

import java.io.Serializable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Range implements Serializable {
	@Expose
	@SerializedName("m")
	private Integer min;

	@Expose
	@SerializedName("t")
	private Integer max;

	public final Integer getMin() {
		return min;
	}

	public final Integer getMax() {
		return max;
	}

	public final void setMin(Integer min) {
		this.min = min;
	}

	public final void setMax(Integer max) {
		this.max = max;
	}
}
