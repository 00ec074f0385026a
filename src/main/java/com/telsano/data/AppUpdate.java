package com.telsano.data;

import java.io.Serializable;

import com.e.a.a.a_2;
import com.e.a.a.b_2;

/**
 * Every field has a setter except downloadSize, which can only be read.
 */
public class AppUpdate implements Serializable {
	@a_2
	@b_2(a = "id")
	private String appId;

	@a_2
	@b_2(a = "t")
	private String title;

	@a_2
	@b_2(a = "d")
	private String description;

	/**
	 * versionType and versionNumber are separate boxed Integers, and either may be null.
	 */
	@a_2
	@b_2(a = "vt")
	private Integer versionType;

	@a_2
	@b_2(a = "vn")
	private Integer versionNumber;

	@a_2
	@b_2(a = "pid")
	private String parentId;

	@a_2
	@b_2(a = "pvn")
	private Integer parentVersionNumber;

	@a_2
	@b_2(a = "i")
	private String iconUrl;

	@a_2
	@b_2(a = "ds")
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
