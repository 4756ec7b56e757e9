package com.ixdaro.util.cells.impl;

import com.ixdaro.util.cells.IReadableCell;
import com.ixdaro.util.cells.IWritableCell;

import lombok.ToString;

/**
 * A cell holding one float, or none.
 */
@ToString
public final class FloatCell implements IReadableCell {

	private static final FloatCell EMPTY = new FloatCell(false, 0f);

	private final boolean present;
	private final float value;

	private FloatCell(final boolean present, final float value) {
		this.present = present;
		this.value = value;
	}

	public static FloatCell of(final float value) {
		return new FloatCell(true, value);
	}

	public static FloatCell empty() {
		return EMPTY;
	}

	@Override
	public Object read() {
		return present ? (Float) value : null;
	}

	@Override
	public void copyInto(final IWritableCell cell) {
		if (present) {
			cell.writeFloat(value);
		} else {
			cell.write(null);
		}
	}
}
