package com.telsano.data;

import java.io.Serializable;

import com.e.a.a.a_2;
import com.e.a.a.b_2;
import com.telsano.http.BinaryPayload;

/**
 * Trip summary that also carries raw bytes through BinaryPayload.
 */
public class DriveRecord implements BinaryPayload, Serializable {
	@a_2
	@b_2(a = "id")
	private String id;

	@a_2
	@b_2(a = "dr")
	private DateRange driver;

	/**
	 * start, end, lowest and highest all share the Measurement type.
	 */
	@a_2
	@b_2(a = "sl")
	private Measurement start;

	@a_2
	@b_2(a = "el")
	private Measurement end;

	@a_2
	@b_2(a = "ll")
	private Measurement lowest;

	@a_2
	@b_2(a = "hl")
	private Measurement highest;

	/**
	 * Counts and scores are boxed, so an unset one is null and unboxing it throws
	 * NullPointerException.
	 */
	@a_2
	@b_2(a = "tm")
	private Integer tripMinutes;

	@a_2
	@b_2(a = "tt")
	private Integer tripTimes;

	@a_2
	@b_2(a = "it")
	private Integer idleTime;

	@a_2
	@b_2(a = "ht")
	private Integer hardTurns;

	@a_2
	@b_2(a = "if")
	private Float idleFuel;

	@a_2
	@b_2(a = "tf")
	private Float totalFuel;

	@a_2
	@b_2(a = "ac")
	private Integer accelerations;

	@a_2
	@b_2(a = "dc")
	private Integer decelerations;

	@a_2
	@b_2(a = "cc")
	private Integer corners;

	@a_2
	@b_2(a = "fn")
	private Integer fatigueCount;

	@a_2
	@b_2(a = "fp")
	private Float fatigueScore;

	@a_2
	@b_2(a = "d")
	private Float score;

	private byte[] signature;

	public final String getId() {
		return id;
	}

	public final DateRange getDriver() {
		return driver;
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

	/**
	 * Returns the stored array itself, not a copy, and null until setBytes is called.
	 */
	@Override
	public final byte[] getBytes() {
		return this.signature;
	}

	public final void setId(String id) {
		this.id = id;
	}

	public final void setDriver(DateRange driver) {
		this.driver = driver;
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

	/**
	 * Keeps the caller's array without copying it, so later changes to that array show here.
	 */
	@Override
	public final void setBytes(byte[] signature) {
		this.signature = signature;
	}
}
