/*
 * Wraps any object, or no value, in a cell; copying always goes through the untyped write, with
 * null for empty.
 */
package com.ixdaro.util.cells.impl;

import com.ixdaro.util.cells.IWritableCell;

/**
 * A cell holding one object value, or none (null).
 */
public final class MultiTypeCell extends ACell {

	private static final MultiTypeCell EMPTY = new MultiTypeCell(null);

	private MultiTypeCell(final Object value) {
		super(value);
	}

	public static MultiTypeCell of(final Object value) {
		// A null argument gives a new cell that behaves like empty() but is a different instance.
		return new MultiTypeCell(value);
	}

	public static MultiTypeCell empty() {
		return EMPTY;
	}

	@Override
	protected void writeValue(final IWritableCell cell) {
		// Only non-null objects reach here, passed as they are with no typed write.
		cell.write(value);
	}
}
