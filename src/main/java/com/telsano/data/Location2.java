package com.telsano.data;

import java.io.Serializable;

import com.e.a.a.a_2;
import com.e.a.a.b_2;

/**
 * Four text fields with getters only; each is null until assigned.
 */
public class Location2 implements Serializable {
	@a_2
	@b_2(a = "n")
	private String name;

	@a_2
	@b_2(a = "p")
	private String phone;

	@a_2
	@b_2(a = "d")
	private String description;

	@a_2
	@b_2(a = "a")
	private String address;

	public final String getName() {
		return name;
	}

	public final String getPhone() {
		return phone;
	}

	public final String getDescription() {
		return description;
	}

	public final String getAddress() {
		return address;
	}
}
