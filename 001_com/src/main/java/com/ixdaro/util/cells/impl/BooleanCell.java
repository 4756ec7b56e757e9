package com.ixdaro.util.cells.impl;

import com.ixdaro.util.cells.IReadableCell;
import com.ixdaro.util.cells.IWritableCell;

import lombok.ToString;

/**
 * A cell holding one boolean, or none.
 */
@ToString
public final class BooleanCell implements IReadableCell {

	private static final BooleanCell EMPTY = new BooleanCell(false, false);

	private final boolean present;
	private final boolean value;

	private BooleanCell(final boolean present, final boolean value) {
		this.present = present;
		this.value = value;
	}

	public static BooleanCell of(final boolean value) {
		return new BooleanCell(true, value);
	}

	public static BooleanCell empty() {
		return EMPTY;
	}

	@Override
	public Object read() {
		return present ? (Boolean) value : null;
	}

	@Override
	public void copyInto(final IWritableCell cell) {
		if (present) {
			cell.writeBoolean(value);
		} else {
			cell.write(null);
		}
	}
}
