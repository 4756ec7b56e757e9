package com.ixdaro.util.cells.impl;

import com.ixdaro.util.cells.IReadableCell;
import com.ixdaro.util.cells.IWritableCell;

import lombok.ToString;

/**
 * A cell holding one int, or none.
 */
@ToString
public final class IntegerCell implements IReadableCell {

	private static final IntegerCell EMPTY = new IntegerCell(false, 0);

	private final boolean present;
	private final int value;

	private IntegerCell(final boolean present, final int value) {
		this.present = present;
		this.value = value;
	}

	public static IntegerCell of(final int value) {
		return new IntegerCell(true, value);
	}

	public static IntegerCell empty() {
		return EMPTY;
	}

	@Override
	public Object read() {
		return present ? (Integer) value : null;
	}

	@Override
	public void copyInto(final IWritableCell cell) {
		if (present) {
			cell.writeInt(value);
		} else {
			cell.write(null);
		}
	}
}
