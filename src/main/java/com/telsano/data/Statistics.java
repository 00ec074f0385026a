/*
 * Record mapped by Gson, holding a Date, a minute count, two speed values and a Boolean under keys
 * d, m, mt, mm and r. Each field has a plain getter and setter.
 */
package com.telsano.data;

import java.io.Serializable;
import java.util.Date;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Statistics implements Serializable {
	@Expose
	@SerializedName("d")
	private Date date;

	@Expose
	@SerializedName("m")
	private Integer minutes;

	/**
	 * maxSpeed and minSpeed are stored independently, and no setter checks that one is not below
	 * the other.
	 */
	@Expose
	@SerializedName("mt")
	private Integer maxSpeed;

	@Expose
	@SerializedName("mm")
	private Integer minSpeed;

	/**
	 * Boxed Boolean with three states: true, false, or null when "r" is absent. Unboxing the null
	 * throws.
	 */
	@Expose
	@SerializedName("r")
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
