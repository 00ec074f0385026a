package com.telsano.data;

import java.io.Serializable;

import com.e.a.a.a_2;
import com.e.a.a.b_2;

public class Message2 implements Serializable {
	@a_2
	@b_2(a = "c")
	private String code;

	/**
	 * A boxed Long that may be null; its unit is not fixed here.
	 */
	@a_2
	@b_2(a = "e")
	private Long expireTime;

	@a_2
	@b_2(a = "n")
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
