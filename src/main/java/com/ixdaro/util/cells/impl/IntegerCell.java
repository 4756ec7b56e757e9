/*
 * Wraps an int, or no value, in a cell; copying hands it to writeInt, while the shared empty
 * instance writes null instead.
 */
package com.ixdaro.util.cells.impl;

import com.ixdaro.util.cells.IWritableCell;

/**
 * A cell holding one int, or none.
 */
public final class IntegerCell extends ACell {

	private static final IntegerCell EMPTY = new IntegerCell(null);

	private IntegerCell(final Integer value) {
		super(value);
	}

	public static IntegerCell of(final int value) {
		return new IntegerCell(value);
	}

	public static IntegerCell empty() {
		return EMPTY;
	}

	@Override
	protected void writeValue(final IWritableCell cell) {
		// ACell.copyInto calls this only when value is non-null, so the cast and unboxing never
		// meet null.
		cell.writeInt((Integer) value);
	}
}
