/*
 * Wraps a string, or no value, in a cell; copying goes through the untyped write, with null for
 * empty.
 */
package com.ixdaro.util.cells.impl;

import com.ixdaro.util.cells.IWritableCell;

/**
 * A cell holding one string value, or none (null).
 */
public final class StringCell extends ACell {

	private static final StringCell EMPTY = new StringCell(null);

	private StringCell(final String value) {
		super(value);
	}

	public static StringCell of(final String value) {
		// A null argument gives a new cell that behaves like empty() but is a different instance.
		return new StringCell(value);
	}

	public static StringCell empty() {
		return EMPTY;
	}

	@Override
	protected void writeValue(final IWritableCell cell) {
		// Only non-null strings reach here, since ACell.copyInto writes null itself.
		cell.write(value);
	}
}
