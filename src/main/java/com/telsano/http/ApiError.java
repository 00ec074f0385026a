package com.telsano.http;

import org.json.JSONObject;

/**
 * Represents an error object returned by the server.
 */
public final class ApiError {

	/**
	 * An instance of {@link JSONObject}.
	 */
	private final JSONObject error;

	/**
	 * Initializes a new instance of the ApiError class.
	 * @param error An instance of {@link JSONObject}.
	 */
	ApiError(JSONObject error) {
		// A null error becomes an empty object, so getMessage returns null and toString gives {}
		// instead of throwing.
		this.error = error == null ? new JSONObject() : error;
	}

	/**
	 * Returns a message property of the error.
	 * @return A string value.
	 */
	public final String getMessage() {
		return error.optString("message", null);
	}

	/**
	 * Returns a string representation of the error.
	 * @return A string value.
	 */
	@Override
	public String toString() {
		return error.toString();
	}
}
