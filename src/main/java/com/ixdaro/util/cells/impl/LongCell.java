/*
 * Wraps a long, or no value, in a cell; copying hands it to writeLong, while the shared empty
 * instance writes null.
 */
package com.ixdaro.util.cells.impl;

import com.ixdaro.util.cells.IWritableCell;

/**
 * A cell holding one long, or none.
 */
public final class LongCell extends ACell {

	private static final LongCell EMPTY = new LongCell(null);

	private LongCell(final Long value) {
		super(value);
	}

	public static LongCell of(final long value) {
		return new LongCell(value);
	}

	public static LongCell empty() {
		return EMPTY;
	}

	@Override
	protected void writeValue(final IWritableCell cell) {
		// ACell.copyInto calls this only when value is non-null, so the cast and unboxing never
		// meet null.
		cell.writeLong((Long) value);
	}
}
