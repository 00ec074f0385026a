/*
 * Read-only Gson mapping of a notice: a Date under "ts", a title, content, and a string array
 * under "is". How the Date text is parsed depends on the configuration of the Gson instance.
 */
package com.telsano.data;

import java.io.Serializable;
import java.util.Date;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Notice implements Serializable {
	@Expose
	@SerializedName("ts")
	private Date timestamp;

	@Expose
	@SerializedName("t")
	private String title;

	@Expose
	@SerializedName("c")
	private String content;

	@Expose
	@SerializedName("is")
	private String[] tags;

	public final Date getTimestamp() {
		return timestamp;
	}

	public final String getTitle() {
		return title;
	}

	public final String getContent() {
		return content;
	}

	/**
	 * Returns the array itself, so a caller that changes its elements changes this notice.
	 */
	public final String[] getTags() {
		return tags;
	}
}
