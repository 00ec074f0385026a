package com.telsano.data;

import java.io.Serializable;
import java.util.List;

import com.e.a.a.a_2;
import com.e.a.a.b_2;

/**
 * Has only getters. Every field is boxed or a reference, so any of them may be null.
 */
public class ProductInfo implements Serializable {
	@a_2
	@b_2(a = "t")
	private Integer type;

	@a_2
	@b_2(a = "i")
	private Integer id;

	@a_2
	@b_2(a = "n")
	private String name;

	@a_2
	@b_2(a = "a")
	private String address;

	/**
	 * latitude and longitude are boxed Floats; check for null before unboxing.
	 */
	@a_2
	@b_2(a = "h")
	private Float latitude;

	@a_2
	@b_2(a = "v")
	private Float longitude;

	@a_2
	@b_2(a = "s")
	private Integer status;

	@a_2
	@b_2(a = "l")
	private String label;

	/**
	 * stops holds Region entries and locations holds Location2 entries.
	 */
	@a_2
	@b_2(a = "o")
	private List<Region> stops;

	@a_2
	@b_2(a = "w")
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

	public final List<Region> getStops() {
		return stops;
	}

	public final List<Location2> getLocations() {
		return locations;
	}
}
