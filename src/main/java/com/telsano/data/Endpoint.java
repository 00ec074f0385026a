/*
 * Target mapped by Gson, with an Integer type, a path and a name under keys t, p and n. Path and
 * name can be read back; type is set through setType or filled from JSON.
 */
package com.telsano.data;

import java.io.Serializable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Endpoint implements Serializable {
	@Expose
	@SerializedName("t")
	private Integer type;

	@Expose
	@SerializedName("p")
	private String path;

	@Expose
	@SerializedName("n")
	private String name;

	public final String getPath() {
		return path;
	}

	public final String getName() {
		return name;
	}

	public final void setType(Integer type) {
		this.type = type;
	}

	public final void setPath(String path) {
		this.path = path;
	}

	public final void setName(String name) {
		this.name = name;
	}
}
