package com.telsano.data;

import java.io.Serializable;

import com.e.a.a.a_2;
import com.e.a.a.b_2;

/**
 * Nothing here keeps min at or below max, and both may be null.
 */
public class Range implements Serializable {
	@a_2
	@b_2(a = "m")
	private Integer min;

	@a_2
	@b_2(a = "t")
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
