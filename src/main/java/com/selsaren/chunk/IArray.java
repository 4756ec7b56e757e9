package com.selsaren.chunk;

/**
 * Read and write access to an array of values, by position.
 */
public interface IArray extends IArrayReader {

	void write(int position, Object value);

	void writeBoolean(int position, boolean value);

	void writeInt(int position, int value);

	void writeLong(int position, long value);

	void writeDouble(int position, double value);

	void writeFloat(int position, float value);
}
