package com.telsano.data;

import java.io.Serializable;
import java.util.Date;

import com.e.a.a.a_2;
import com.e.a.a.b_2;

public class Statistics implements Serializable {
	/**
	 * All values are boxed and may be null until set.
	 */
	@a_2
	@b_2(a = "d")
	private Date date;

	@a_2
	@b_2(a = "m")
	private Integer minutes;

	/**
	 * maxSpeed and minSpeed are independent, and nothing here keeps minSpeed at or below maxSpeed.
	 */
	@a_2
	@b_2(a = "mt")
	private Integer maxSpeed;

	@a_2
	@b_2(a = "mm")
	private Integer minSpeed;

	@a_2
	@b_2(a = "r")
	private Boolean recorded;

	public final Date getDate() {
		return date;
	}

	public final Integer getMinutes() {
		return minutes;
	}

	public final Integer getMaxSpeed() {
		return maxSpeed;
	}

	public final Integer getMinSpeed() {
		return minSpeed;
	}

	public final Boolean getRecorded() {
		return recorded;
	}

	public final void setDate(Date date) {
		this.date = date;
	}

	public final void setMinutes(Integer minutes) {
		this.minutes = minutes;
	}

	public final void setMaxSpeed(Integer maxSpeed) {
		this.maxSpeed = maxSpeed;
	}

	public final void setMinSpeed(Integer minSpeed) {
		this.minSpeed = minSpeed;
	}

	public final void setRecorded(Boolean recorded) {
		this.recorded = recorded;
	}
}
