package com.selsaren.vector;

/**
 * A vector read by position.
 */
public interface IRandomAccessVector extends IVector {

	Object read(int index);

	int readInt(int index);

	long readLong(int index);

	float readFloat(int index);

	double readDouble(int index);
}
