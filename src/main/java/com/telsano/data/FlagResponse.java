/*
 * Extends TimedRecord with one Boolean read from key "c", which stays null when that key is
 * absent.
 */
package com.telsano.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FlagResponse extends TimedRecord {

	@Expose
	@SerializedName("c")
	private Boolean success;

	public final Boolean getSuccess() {
		return success;
	}
}
