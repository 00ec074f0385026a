/*
 * Read-only Gson pair of a name string under "n" and an Integer under "p". Missing keys leave
 * null.
 */
package com.telsano.data;

import java.io.Serializable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class NamedPoints implements Serializable {
	@Expose
	@SerializedName("n")
	private String name;

	@Expose
	@SerializedName("p")
	private Integer points;

	public final String getName() {
		return name;
	}

	public final Integer getPoints() {
		return points;
	}
}
