package com.telsano.data;

import com.e.a.a.a_2;
import com.e.a.a.b_2;

public class FlagResponse extends TimedRecord {

	/**
	 * Boxed, so an unassigned value is null rather than false.
	 */
	@a_2
	@b_2(a = "c")
	private Boolean success;

	public final Boolean getSuccess() {
		return success;
	}
}
