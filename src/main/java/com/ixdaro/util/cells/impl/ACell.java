package com.ixdaro.util.cells.impl;

import com.ixdaro.util.cells.IReadableCell;
import com.ixdaro.util.cells.IWritableCell;

/**
 * A cell holding one value, or none (null).
 */
public abstract class ACell implements IReadableCell {

	protected final Object value;

	protected ACell(final Object value) {
		this.value = value;
	}

	@Override
	public Object read() {
		return value;
	}

	@Override
	public void copyInto(final IWritableCell cell) {
		if (value == null) {
			cell.write(null);
		} else {
			writeValue(cell);
		}
	}

	/** Writes the value, not null, into the cell. */
	protected abstract void writeValue(IWritableCell cell);

	@Override
	public String toString() {
		return getClass().getSimpleName() + "(" + value + ")";
	}
}
