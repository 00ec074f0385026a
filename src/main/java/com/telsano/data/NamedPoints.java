package com.telsano.data;

import java.io.Serializable;

import com.e.a.a.a_2;
import com.e.a.a.b_2;

public class NamedPoints implements Serializable {
	@a_2
	@b_2(a = "n")
	private String name;

	/**
	 * Boxed Integer that is null when unset, so check it before unboxing.
	 */
	@a_2
	@b_2(a = "p")
	private Integer points;

	public final String getName() {
		return name;
	}

	public final Integer getPoints() {
		return points;
	}
}
