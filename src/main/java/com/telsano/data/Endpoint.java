package com.telsano.data;

import java.io.Serializable;

import com.e.a.a.a_2;
import com.e.a.a.b_2;

/**
 * type can be set but has no getter here; path and name have both.
 */
public class Endpoint implements Serializable {
	@a_2
	@b_2(a = "t")
	private Integer type;

	@a_2
	@b_2(a = "p")
	private String path;

	@a_2
	@b_2(a = "n")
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
