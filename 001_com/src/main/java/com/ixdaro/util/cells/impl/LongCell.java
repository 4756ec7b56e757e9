package com.ixdaro.util.cells.impl;

import com.ixdaro.util.cells.IReadableCell;
import com.ixdaro.util.cells.IWritableCell;

import lombok.ToString;

/**
 * A cell holding one long, or none.
 */
@ToString
public final class LongCell implements IReadableCell {

	private static final LongCell EMPTY = new LongCell(false, 0L);

	private final boolean present;
	private final long value;

	private LongCell(final boolean present, final long value) {
		this.present = present;
		this.value = value;
	}

	public static LongCell of(final long value) {
		return new LongCell(true, value);
	}

	public static LongCell empty() {
		return EMPTY;
	}

	@Override
	public Object read() {
		return present ? (Long) value : null;
	}

	@Override
	public void copyInto(final IWritableCell cell) {
		if (present) {
			cell.writeLong(value);
		} else {
			cell.write(null);
		}
	}
}
