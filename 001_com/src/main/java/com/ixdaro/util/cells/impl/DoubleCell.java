package com.ixdaro.util.cells.impl;

import com.ixdaro.util.cells.IReadableCell;
import com.ixdaro.util.cells.IWritableCell;

import lombok.ToString;

/**
 * A cell holding one double, or none.
 */
@ToString
public final class DoubleCell implements IReadableCell {

	private static final DoubleCell EMPTY = new DoubleCell(false, 0d);

	private final boolean present;
	private final double value;

	private DoubleCell(final boolean present, final double value) {
		this.present = present;
		this.value = value;
	}

	public static DoubleCell of(final double value) {
		return new DoubleCell(true, value);
	}

	public static DoubleCell empty() {
		return EMPTY;
	}

	@Override
	public Object read() {
		return present ? (Double) value : null;
	}

	@Override
	public void copyInto(final IWritableCell cell) {
		if (present) {
			cell.writeDouble(value);
		} else {
			cell.write(null);
		}
	}
}
