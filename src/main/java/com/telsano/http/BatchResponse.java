package com.telsano.http;

import java.io.Serializable;
import java.util.List;

import com.e.a.a.a_2;
import com.e.a.a.b_2;

/**
 * count is a field of its own and is not derived from items.size().
 */
public class BatchResponse<T extends Serializable> implements Serializable {
	@a_2
	@b_2(a = "c")
	private int count;

	@a_2
	@b_2(a = "i")
	private List<T> items;

	public final int getCount() {
		return this.count;
	}

	public final List<T> getItems() {
		return this.items;
	}
}
