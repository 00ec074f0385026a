/*
 * Extends ItemEntry with one read-only order number string, read from JSON key "on".
 */
package com.telsano.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OrderNumber extends ItemEntry {
	@Expose
	@SerializedName("on")
	private String orderNo;

	public final String getOrderNo() {
		return orderNo;
	}
}
