package com.ixdaro.util.cells;

/**
 * A cell holding one value, or none.
 */
public interface IReadableCell {

	/** @return the value, null if the cell is empty */
	Object read();

	/** Writes the value of this cell into the given one. */
	void copyInto(IWritableCell cell);
}
