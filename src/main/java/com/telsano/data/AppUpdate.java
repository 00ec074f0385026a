/*
 * Holds one app package's identity, text, version data, a link to a parent package, and icon and
 * size details, as Gson-mapped fields under short JSON keys. The accessors are final and pass
 * values straight through with no checks, so any boxed field is null when its key is missing from
 * the JSON.
 */
package com.telsano.data;

import java.io.Serializable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AppUpdate implements Serializable {
	@Expose
	@SerializedName("id")
	private String appId;

	@Expose
	@SerializedName("t")
	private String title;

	@Expose
	@SerializedName("d")
	private String description;

	/**
	 * Boxed Integer, so a missing "vt" key leaves null rather than 0. Check for null before
	 * unboxing.
	 */
	@Expose
	@SerializedName("vt")
	private Integer versionType;

	@Expose
	@SerializedName("vn")
	private Integer versionNumber;

	/**
	 * parentId and parentVersionNumber are not tied together here, so either one may be set while
	 * the other is null.
	 */
	@Expose
	@SerializedName("pid")
	private String parentId;

	@Expose
	@SerializedName("pvn")
	private Integer parentVersionNumber;

	@Expose
	@SerializedName("i")
	private String iconUrl;

	@Expose
	@SerializedName("ds")
	private Integer downloadSize;

	public final String getAppId() {
		return appId;
	}

	public final String getTitle() {
		return title;
	}

	public final String getDescription() {
		return description;
	}

	public final Integer getVersionType() {
		return versionType;
	}

	public final Integer getVersionNumber() {
		return versionNumber;
	}

	public final String getParentId() {
		return parentId;
	}

	public final Integer getParentVersionNumber() {
		return parentVersionNumber;
	}

	public final String getIconUrl() {
		return iconUrl;
	}

	public final Integer getDownloadSize() {
		return downloadSize;
	}

	public final void setAppId(String appId) {
		this.appId = appId;
	}

	public final void setTitle(String title) {
		this.title = title;
	}

	public final void setDescription(String description) {
		this.description = description;
	}

	public final void setVersionType(Integer versionType) {
		this.versionType = versionType;
	}

	public final void setVersionNumber(Integer versionNumber) {
		this.versionNumber = versionNumber;
	}

	public final void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public final void setParentVersionNumber(Integer parentVersionNumber) {
		this.parentVersionNumber = parentVersionNumber;
	}

	public final void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}
}
