package com.telsano.data;

import java.io.Serializable;
import java.util.Date;

import com.e.a.a.a_2;
import com.e.a.a.b_2;

/**
 * Every field has a getter and a setter, and all start as null.
 */
public class VehicleInfo implements Serializable {
	/**
	 * The key is "id" while the field is recordId, so renaming one does not rename the other.
	 */
	@a_2
	@b_2(a = "id")
	private String recordId;

	@a_2
	@b_2(a = "t")
	private Integer type;

	@a_2
	@b_2(a = "vn")
	private String versionName;

	@a_2
	@b_2(a = "en")
	private String enName;

	@a_2
	@b_2(a = "pd")
	private Date publishDate;

	@a_2
	@b_2(a = "fn")
	private Integer fileCount;

	/**
	 * filePercent and density are boxed Floats; check for null before unboxing.
	 */
	@a_2
	@b_2(a = "fp")
	private Float filePercent;

	@a_2
	@b_2(a = "dm")
	private Float density;

	@a_2
	@b_2(a = "tt")
	private Integer totalTimes;

	@a_2
	@b_2(a = "a")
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
