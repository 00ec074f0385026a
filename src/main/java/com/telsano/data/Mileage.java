package com.telsano.data;

import java.io.Serializable;

import com.e.a.a.a_2;
import com.e.a.a.b_2;

/**
 * Both values are boxed Longs and may be null when unset.
 */
public class Mileage implements Serializable {
	@a_2
	@b_2(a = "m")
	private Long mileage;

	@a_2
	@b_2(a = "t")
	private Long time;

	public final Long getMileage() {
		return mileage;
	}

	public final Long getTime() {
		return time;
	}
}
