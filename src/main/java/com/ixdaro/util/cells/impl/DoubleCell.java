/*
 * Wraps a double, or no value, in a cell; copying hands it to writeDouble, while the shared empty
 * instance writes null instead.
 */
package com.ixdaro.util.cells.impl;

import com.ixdaro.util.cells.IWritableCell;

/**
 * A cell holding one double, or none.
 */
public final class DoubleCell extends ACell {

	private static final DoubleCell EMPTY = new DoubleCell(null);

	private DoubleCell(final Double value) {
		super(value);
	}

	public static DoubleCell of(final double value) {
		return new DoubleCell(value);
	}

	public static DoubleCell empty() {
		return EMPTY;
	}

	@Override
	protected void writeValue(final IWritableCell cell) {
		// ACell.copyInto calls this only when value is non-null, so the cast and unboxing never
		// meet null.
		cell.writeDouble((Double) value);
	}
}
