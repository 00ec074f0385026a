/*
 * Read-only Gson mapping of a place: name, phone, description and address strings under n, p, d
 * and a. There are no setters, so only Gson or reflection fills it, and missing keys leave null.
 */
package com.telsano.data;

import java.io.Serializable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Location2 implements Serializable {
	@Expose
	@SerializedName("n")
	private String name;

	@Expose
	@SerializedName("p")
	private String phone;

	@Expose
	@SerializedName("d")
	private String description;

	@Expose
	@SerializedName("a")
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
