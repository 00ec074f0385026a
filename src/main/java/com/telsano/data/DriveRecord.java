/*
 * Summary of one trip mapped by Gson: an id and a DateRange, four Measurement points, and
 * counters, times, fuel figures and scores, each boxed so that absent JSON keys stay null. It also
 * implements BinaryPayload from com.telsano.http by storing a raw byte array, which getBytes and
 * setBytes hand over as-is. That array is not bound to a short key like the other fields.
 */
package com.telsano.data;

import java.io.Serializable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.telsano.http.BinaryPayload;

public class DriveRecord implements BinaryPayload, Serializable {
	@Expose
	@SerializedName("id")
	private String id;

	@Expose
	@SerializedName("dr")
	private DateRange dateRange;

	/**
	 * start, end, lowest and highest all use the Measurement type, under "sl", "el", "ll" and
	 * "hl". Nothing here checks that lowest is below highest.
	 */
	@Expose
	@SerializedName("sl")
	private Measurement start;

	@Expose
	@SerializedName("el")
	private Measurement end;

	@Expose
	@SerializedName("ll")
	private Measurement lowest;

	@Expose
	@SerializedName("hl")
	private Measurement highest;

	/**
	 * tripMinutes ("tm") and tripTimes ("tt") are separate Integer values. Neither is derived here
	 * from the other or from dateRange.
	 */
	@Expose
	@SerializedName("tm")
	private Integer tripMinutes;

	@Expose
	@SerializedName("tt")
	private Integer tripTimes;

	@Expose
	@SerializedName("it")
	private Integer idleTime;

	@Expose
	@SerializedName("ht")
	private Integer hardTurns;

	/**
	 * Float fields, so fuel figures keep fractions. A missing key leaves null, and unboxing that
	 * in arithmetic throws NullPointerException.
	 */
	@Expose
	@SerializedName("if")
	private Float idleFuel;

	@Expose
	@SerializedName("tf")
	private Float totalFuel;

	@Expose
	@SerializedName("ac")
	private Integer accelerations;

	@Expose
	@SerializedName("dc")
	private Integer decelerations;

	@Expose
	@SerializedName("cc")
	private Integer corners;

	@Expose
	@SerializedName("fn")
	private Integer fatigueCount;

	@Expose
	@SerializedName("fp")
	private Float fatigueScore;

	@Expose
	@SerializedName("d")
	private Float score;

	private byte[] signature;

	public final String getId() {
		return id;
	}

	public final DateRange getDateRange() {
		return dateRange;
	}

	public final Measurement getStart() {
		return start;
	}

	public final Measurement getEnd() {
		return end;
	}

	public final Measurement getLowest() {
		return lowest;
	}

	public final Measurement getHighest() {
		return highest;
	}

	public final Integer getTripMinutes() {
		return tripMinutes;
	}

	public final Integer getTripTimes() {
		return tripTimes;
	}

	public final Integer getIdleTime() {
		return idleTime;
	}

	public final Integer getHardTurns() {
		return hardTurns;
	}

	public final Float getIdleFuel() {
		return idleFuel;
	}

	public final Float getTotalFuel() {
		return totalFuel;
	}

	public final Integer getAccelerations() {
		return accelerations;
	}

	public final Integer getDecelerations() {
		return decelerations;
	}

	public final Integer getCorners() {
		return corners;
	}

	public final Integer getFatigueCount() {
		return fatigueCount;
	}

	public final Float getFatigueScore() {
		return fatigueScore;
	}

	public final Float getScore() {
		return score;
	}

	@Override
	public final byte[] getBytes() {
		return this.signature;
	}

	public final void setId(String id) {
		this.id = id;
	}

	public final void setDateRange(DateRange dateRange) {
		this.dateRange = dateRange;
	}

	public final void setStart(Measurement start) {
		this.start = start;
	}

	public final void setEnd(Measurement end) {
		this.end = end;
	}

	public final void setLowest(Measurement lowest) {
		this.lowest = lowest;
	}

	public final void setHighest(Measurement highest) {
		this.highest = highest;
	}

	public final void setTripMinutes(Integer tripMinutes) {
		this.tripMinutes = tripMinutes;
	}

	public final void setTripTimes(Integer tripTimes) {
		this.tripTimes = tripTimes;
	}

	public final void setIdleTime(Integer idleTime) {
		this.idleTime = idleTime;
	}

	public final void setHardTurns(Integer hardTurns) {
		this.hardTurns = hardTurns;
	}

	public final void setIdleFuel(Float idleFuel) {
		this.idleFuel = idleFuel;
	}

	public final void setTotalFuel(Float totalFuel) {
		this.totalFuel = totalFuel;
	}

	public final void setAccelerations(Integer accelerations) {
		this.accelerations = accelerations;
	}

	public final void setDecelerations(Integer decelerations) {
		this.decelerations = decelerations;
	}

	public final void setCorners(Integer corners) {
		this.corners = corners;
	}

	public final void setFatigueCount(Integer fatigueCount) {
		this.fatigueCount = fatigueCount;
	}

	public final void setFatigueScore(Float fatigueScore) {
		this.fatigueScore = fatigueScore;
	}

	public final void setScore(Float score) {
		this.score = score;
	}

	@Override
	public final void setBytes(byte[] signature) {
		this.signature = signature;
	}
}
