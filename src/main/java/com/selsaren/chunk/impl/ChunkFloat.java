/*
 * Holds one float per position in an array that the boxed and unboxed paths share. Only writeFloat
 * also calls setNotNull, and reset zeroes the values and then calls resetNulls.
 */
package com.selsaren.chunk.impl;

import com.selsaren.store.Types;

import java.util.Arrays;

/**
 * Heap chunk of floats, nullable or not.
 */
public class ChunkFloat extends AChunk<Float> {

	protected final float[] values;

	public ChunkFloat(final int capacity, final boolean nullable) {
		super(capacity, Types.TYPE_FLOAT, nullable);
		this.values = new float[capacity];
	}

	@Override
	protected Float readValue(final int position) {
		return values[position];
	}

	@Override
	protected void writeValue(final int position, final Object value) {
		// floatValue rounds to the nearest float, so a Double 0.1 may read back as a slightly
		// different number.
		values[position] = ((Number) value).floatValue();
	}

	@Override
	public float readFloat(final int position) {
		return values[position];
	}

	@Override
	public void writeFloat(final int position, final float value) {
		values[position] = value;
		setNotNull(position);
	}

	@Override
	public void reset() {
		Arrays.fill(values, 0f);
		resetNulls();
	}
}
