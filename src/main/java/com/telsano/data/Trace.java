package com.telsano.data;

import java.io.Serializable;

import com.e.a.a.a_2;
import com.e.a.a.b_2;

/**
 * time is a Range and location is a Segment, which is itself a Measurement.
 */
public class Trace implements Serializable {
	@a_2
	@b_2(a = "m")
	private Integer mode;

	@a_2
	@b_2(a = "t")
	private Range time;

	@a_2
	@b_2(a = "l")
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
