package com.ixdaro.util.cells.impl;

import com.ixdaro.util.cells.IReadableCell;
import com.ixdaro.util.cells.IWritableCell;

import lombok.ToString;

/**
 * A cell holding one object value, or none (null).
 */
@ToString
public final class MultiTypeCell implements IReadableCell {

	private static final MultiTypeCell EMPTY = new MultiTypeCell(null);

	private final Object value;

	private MultiTypeCell(final Object value) {
		this.value = value;
	}

	public static MultiTypeCell of(final Object value) {
		return new MultiTypeCell(value);
	}

	public static MultiTypeCell empty() {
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
