/*
 * Trace mapped by Gson, combining an Integer mode, a Range of times under "t" and a Segment under
 * "l". The getters return the nested objects themselves, so changing them changes the trace.
 */
package com.telsano.data;

import java.io.Serializable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Trace implements Serializable {
	@Expose
	@SerializedName("m")
	private Integer mode;

	@Expose
	@SerializedName("t")
	private Range time;

	@Expose
	@SerializedName("l")
	private Segment location;

	public final Integer getMode() {
		return mode;
	}

	public final Range getTime() {
		return time;
	}

	public final Segment getLocation() {
		return location;
	}

	public final void setMode(Integer mode) {
		this.mode = mode;
	}

	public final void setTime(Range time) {
		this.time = time;
	}

	public final void setLocation(Segment location) {
		this.location = location;
	}

}
