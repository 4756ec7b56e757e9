package com.selsaren.chunk;

/**
 * Read access to an array of values, by position.
 */
public interface IArrayReader {

	boolean isNull(int position);

	Object read(int position);

	boolean readBoolean(int position);

	int readInt(int position);

	long readLong(int position);

	double readDouble(int position);

	float readFloat(int position);
}
