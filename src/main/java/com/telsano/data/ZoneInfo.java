/*
 * Gson-mapped holder of one public string read from JSON key "zs", which is null when the key is
 * absent.
 */
package com.telsano.data;

import java.io.Serializable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ZoneInfo implements Serializable {

	@Expose
	@SerializedName("zs")
	public String zoneName;
}
