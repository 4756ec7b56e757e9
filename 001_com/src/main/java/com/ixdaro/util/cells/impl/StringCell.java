package com.ixdaro.util.cells.impl;

import com.ixdaro.util.cells.IReadableCell;
import com.ixdaro.util.cells.IWritableCell;

import lombok.ToString;

/**
 * A cell holding one string value, or none (null).
 */
@ToString
public final class StringCell implements IReadableCell {

	private static final StringCell EMPTY = new StringCell(null);

	private final String value;

	private StringCell(final String value) {
		this.value = value;
	}

	public static StringCell of(final String value) {
		return new StringCell(value);
	}

	public static StringCell empty() {
		return EMPTY;
	}

	@Override
	public Object read() {
		return value;
	}

	@Override
	public void copyInto(final IWritableCell cell) {
		cell.write(value);
	}
}
