/*
 * Holds one long per position in an array that the boxed and unboxed paths share. The unboxed
 * writeLong and fill also update the null state through setNotNull or resetNulls. The boxed
 * writeValue only stores the converted number.
 */
package com.selsaren.chunk.impl;

import com.selsaren.chunk.IChunkLong;
import com.selsaren.store.Types;

import java.util.Arrays;

/**
 * Heap chunk of longs, nullable or not.
 */
public class ChunkLong extends AChunk<Long> implements IChunkLong {

	protected final long[] values;

	public ChunkLong(final int capacity, final boolean nullable) {
		super(capacity, Types.TYPE_LONG, nullable);
		this.values = new long[capacity];
	}

	@Override
	protected Long readValue(final int position) {
		return values[position];
	}

	@Override
	protected void writeValue(final int position, final Object value) {
		values[position] = ((Number) value).longValue();
	}

	@Override
	public long readLong(final int position) {
		return values[position];
	}

	@Override
	public void writeLong(final int position, final long value) {
		values[position] = value;
		setNotNull(position);
	}

	@Override
	public boolean equals(final int position, final long value) {
		// A position that isNull reports as null never matches, whatever long the array holds
		// there.
		return !isNull(position) && values[position] == value;
	}

	@Override
	public void fill(final long value) {
		Arrays.fill(values, value);
		resetNulls();
	}

	@Override
	public void reset() {
		// Reset goes through fill, so it zeroes every value and calls resetNulls in one place.
		fill(0L);
	}

}
