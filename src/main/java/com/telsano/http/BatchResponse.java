/*
 * Page of results mapped by Gson: an int count under "c" and a list of T under "i".
 */
package com.telsano.http;

import java.io.Serializable;
import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BatchResponse<T extends Serializable> implements Serializable {
	/**
	 * Primitive int, so a missing "c" reads as 0. Nothing checks that it equals items.size().
	 */
	@Expose
	@SerializedName("c")
	private int count;

	@Expose
	@SerializedName("i")
	private List<T> items;

	public final int getCount() {
		return this.count;
	}

	public final List<T> getItems() {
		return this.items;
	}
}
