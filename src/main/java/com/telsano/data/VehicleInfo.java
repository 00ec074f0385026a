/*
 * Descriptive record mapped by Gson: an id, a type, two name strings, a publish Date, a file count
 * and percentage, a density value, a total count and an address, each under a short JSON key.
 * Every field is boxed or a reference, so missing keys leave nulls. Each getter and setter passes
 * its value through unchanged.
 */
package com.telsano.data;

import java.io.Serializable;
import java.util.Date;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class VehicleInfo implements Serializable {
	@Expose
	@SerializedName("id")
	private String recordId;

	@Expose
	@SerializedName("t")
	private Integer type;

	@Expose
	@SerializedName("vn")
	private String versionName;

	@Expose
	@SerializedName("en")
	private String enName;

	/**
	 * Parsed with whatever date format the Gson instance is configured with. Text that Gson cannot
	 * parse as a date makes the whole deserialization fail.
	 */
	@Expose
	@SerializedName("pd")
	private Date publishDate;

	/**
	 * fileCount ("fn") and filePercent ("fp") are stored separately. The percentage is not
	 * computed from the count here, so the two can disagree.
	 */
	@Expose
	@SerializedName("fn")
	private Integer fileCount;

	@Expose
	@SerializedName("fp")
	private Float filePercent;

	@Expose
	@SerializedName("dm")
	private Float density;

	@Expose
	@SerializedName("tt")
	private Integer totalTimes;

	@Expose
	@SerializedName("a")
	private String address;

	public final String getRecordId() {
		return recordId;
	}

	public final Integer getType() {
		return type;
	}

	public final String getVersionName() {
		return versionName;
	}

	public final String getEnName() {
		return enName;
	}

	public final Date getPublishDate() {
		return publishDate;
	}

	public final Integer getFileCount() {
		return fileCount;
	}

	public final Float getFilePercent() {
		return filePercent;
	}

	public final Float getDensity() {
		return density;
	}

	public final Integer getTotalTimes() {
		return totalTimes;
	}

	public final String getAddress() {
		return address;
	}

	public final void setRecordId(String recordId) {
		this.recordId = recordId;
	}

	public final void setType(Integer type) {
		this.type = type;
	}

	public final void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public final void setEnName(String enName) {
		this.enName = enName;
	}

	public final void setPublishDate(Date publishDate) {
		this.publishDate = publishDate;
	}

	public final void setFileCount(Integer fileCount) {
		this.fileCount = fileCount;
	}

	public final void setFilePercent(Float filePercent) {
		this.filePercent = filePercent;
	}

	public final void setDensity(Float density) {
		this.density = density;
	}

	public final void setTotalTimes(Integer totalTimes) {
		this.totalTimes = totalTimes;
	}

	public final void setAddress(String address) {
		this.address = address;
	}
}
