package com.telsano.data;

import java.io.Serializable;
import java.util.Date;

import com.e.a.a.a_2;
import com.e.a.a.b_2;

public class Notice implements Serializable {
	@a_2
	@b_2(a = "ts")
	private Date timestamp;

	@a_2
	@b_2(a = "t")
	private String title;

	@a_2
	@b_2(a = "c")
	private String content;

	@a_2
	@b_2(a = "is")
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
	 * Returns the stored array itself, so changes the caller makes show in this Notice.
	 */
	public final String[] getTags() {
		return tags;
	}
}
