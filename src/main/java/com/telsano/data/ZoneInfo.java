package com.telsano.data;

import java.io.Serializable;

import com.e.a.a.a_2;
import com.e.a.a.b_2;

/**
 * Holds one public zone name and has no accessors.
 */
public class ZoneInfo implements Serializable {

	@a_2
	@b_2(a = "zs")
	public String zoneName;
}
