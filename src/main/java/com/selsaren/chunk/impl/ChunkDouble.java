/*
 * Holds one double per position in an array that the boxed and unboxed paths share. Only the
 * unboxed writeDouble also calls setNotNull, and reset zeroes every value before calling
 * resetNulls.
 */
package com.selsaren.chunk.impl;

import com.selsaren.store.Types;

import java.util.Arrays;

/**
 * Heap chunk of doubles, nullable or not.
 */
public class ChunkDouble extends AChunk<Double> {

	protected final double[] values;

	public ChunkDouble(final int capacity, final boolean nullable) {
		super(capacity, Types.TYPE_DOUBLE, nullable);
		this.values = new double[capacity];
	}

	@Override
	protected Double readValue(final int position) {
		return values[position];
	}

	@Override
	protected void writeValue(final int position, final Object value) {
		// Any Number is accepted and converted with doubleValue; for example, an Integer 3 is
		// stored as 3.0.
		values[position] = ((Number) value).doubleValue();
	}

	@Override
	public double readDouble(final int position) {
		return values[position];
	}

	@Override
	public void writeDouble(final int position, final double value) {
		values[position] = value;
		setNotNull(position);
	}

	@Override
	public void reset() {
		Arrays.fill(values, 0d);
		resetNulls();
	}
}
