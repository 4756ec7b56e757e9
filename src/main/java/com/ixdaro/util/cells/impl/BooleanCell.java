/*
 * Wraps a boolean, or no value, in a cell; copying hands it to writeBoolean, while the shared
 * empty instance writes null instead.
 */
package com.ixdaro.util.cells.impl;

import com.ixdaro.util.cells.IWritableCell;

/**
 * A cell holding one boolean, or none.
 */
public final class BooleanCell extends ACell {

	private static final BooleanCell EMPTY = new BooleanCell(null);

	private BooleanCell(final Boolean value) {
		super(value);
	}

	public static BooleanCell of(final boolean value) {
		return new BooleanCell(value);
	}

	public static BooleanCell empty() {
		return EMPTY;
	}

	@Override
	protected void writeValue(final IWritableCell cell) {
		// ACell.copyInto calls this only when value is non-null, so the cast and unboxing never
		// meet null.
		cell.writeBoolean((Boolean) value);
	}
}
