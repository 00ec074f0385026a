/*
 * Read-only Gson mapping of one place: identifying fields, an address, a Float coordinate pair,
 * status and label, and two nested lists, Region entries under "o" and Location2 entries under
 * "w". Every field is boxed or a reference, so a missing key yields null, and for the lists that
 * means null rather than an empty list.
 */
package com.telsano.data;

import java.io.Serializable;
import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ProductInfo implements Serializable {
	@Expose
	@SerializedName("t")
	private Integer type;

	@Expose
	@SerializedName("i")
	private Integer id;

	@Expose
	@SerializedName("n")
	private String name;

	@Expose
	@SerializedName("a")
	private String address;

	/**
	 * Stored as Float. For values between 64 and 128 one float step is about 0.0000076, so only
	 * about five decimal places survive.
	 */
	@Expose
	@SerializedName("h")
	private Float latitude;

	@Expose
	@SerializedName("v")
	private Float longitude;

	@Expose
	@SerializedName("s")
	private Integer status;

	@Expose
	@SerializedName("l")
	private String label;

	@Expose
	@SerializedName("o")
	private List<Region> stops;

	@Expose
	@SerializedName("w")
	private List<Location2> locations;

	public final Integer getType() {
		return type;
	}

	public final Integer getId() {
		return id;
	}

	public final String getName() {
		return name;
	}

	public final String getAddress() {
		return address;
	}

	public final Float getLatitude() {
		return latitude;
	}

	public final Float getLongitude() {
		return longitude;
	}

	public final Integer getStatus() {
		return status;
	}

	public final String getLabel() {
		return label;
	}

	/**
	 * Returns the list Gson built, not a copy. A missing "o" key gives null, not an empty list.
	 */
	public final List<Region> getStops() {
		return stops;
	}

	public final List<Location2> getLocations() {
		return locations;
	}
}
