package com.telsano.data;

import com.e.a.a.a_2;
import com.e.a.a.b_2;

/**
 * Adds only the order number to the fields inherited from ItemEntry.
 */
public class OrderNumber extends ItemEntry {
	@a_2
	@b_2(a = "on")
	private String orderNo;

	public final String getOrderNo() {
		return orderNo;
	}
}
