package com.selsaren.column;

import java.util.List;

/**
 * A table made of named columns, read by row and column.
 */
public interface IColumnarTable {

	int getColumnCount();

	/** @return the index of the column, -1 if absent */
	int getColumnIndex(String columnName);

	String getColumnName(int columnIdx);

	int getColumnDataType(int columnIdx);

	List<String> getColumnNames();

	IColumn<?> getColumn(int columnIdx);

	boolean isNull(int row, int column);

	Object read(int row, int column);

	boolean readBoolean(int row, int column);

	int readInt(int row, int column);

	long readLong(int row, int column);

	double readDouble(int row, int column);

	float readFloat(int row, int column);
}
