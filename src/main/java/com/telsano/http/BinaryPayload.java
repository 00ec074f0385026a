package com.telsano.http;

/**
 * Defines a class that can be submitted as binary data.
 */
public interface BinaryPayload {

	/**
	 * Sets the content as a byte array.
	 * @param value A byte array to be set.
	 */
	void setBytes(byte[] value);

	/**
	 * Returns the content as a byte array.
	 * @return A byte array.
	 */
	byte[] getBytes();
}
