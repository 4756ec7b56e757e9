package com.selsaren.chunk;

/**
 * A table whose cells are written by row and column.
 */
public interface IWritableTable {

	void write(int row, int column, Object value);

	void writeBoolean(int row, int column, boolean value);

	void writeInt(int row, int column, int value);

	void writeLong(int row, int column, long value);

	void writeDouble(int row, int column, double value);

	void writeFloat(int row, int column, float value);
}
