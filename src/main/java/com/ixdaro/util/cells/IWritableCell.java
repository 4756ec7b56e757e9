package com.ixdaro.util.cells;

/**
 * A cell a value is written into.
 */
public interface IWritableCell {

	void write(Object value);

	void writeBoolean(boolean value);

	void writeInt(int value);

	void writeLong(long value);

	void writeFloat(float value);

	void writeDouble(double value);
}
