/*
 * Message mapped by Gson, holding a code string, a Long read from key "e" and a name, with plain
 * accessors.
 */
package com.telsano.data;

import java.io.Serializable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Message2 implements Serializable {
	@Expose
	@SerializedName("c")
	private String code;

	/**
	 * Boxed Long, so an absent "e" key gives null. No unit or clock is applied to it here.
	 */
	@Expose
	@SerializedName("e")
	private Long expireTime;

	@Expose
	@SerializedName("n")
	private String name;

	public final String getCode() {
		return code;
	}

	public final Long getExpireTime() {
		return expireTime;
	}

	public final String getName() {
		return name;
	}

	public final void setCode(String code) {
		this.code = code;
	}

	public final void setExpireTime(Long expireTime) {
		this.expireTime = expireTime;
	}

	public final void setName(String name) {
		this.name = name;
	}
}
