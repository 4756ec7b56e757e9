/*
 * Wraps a float, or no value, in a cell; copying hands it to writeFloat, while the shared empty
 * instance writes null.
 */
package com.ixdaro.util.cells.impl;

import com.ixdaro.util.cells.IWritableCell;

/**
 * A cell holding one float, or none.
 */
public final class FloatCell extends ACell {

	private static final FloatCell EMPTY = new FloatCell(null);

	private FloatCell(final Float value) {
		super(value);
	}

	public static FloatCell of(final float value) {
		return new FloatCell(value);
	}

	public static FloatCell empty() {
		return EMPTY;
	}

	@Override
	protected void writeValue(final IWritableCell cell) {
		// ACell.copyInto calls this only when value is non-null, so the cast and unboxing never
		// meet null.
		cell.writeFloat((Float) value);
	}
}
