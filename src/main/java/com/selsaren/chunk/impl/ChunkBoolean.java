/*
 * Stores one boolean per position in a plain array that both the boxed readValue/writeValue path
 * and the unboxed readBoolean/writeBoolean path share, and builds the chunk as non-nullable.
 */
package com.selsaren.chunk.impl;

import com.selsaren.store.Types;

import java.util.Arrays;

/**
 * Heap chunk of non-nullable booleans.
 */
public class ChunkBoolean extends AChunk<Boolean> {

	protected final boolean[] values;

	public ChunkBoolean(final int capacity) {
		super(capacity, Types.TYPE_BOOLEAN, false);
		this.values = new boolean[capacity];
	}

	@Override
	protected Boolean readValue(final int position) {
		return values[position];
	}

	@Override
	protected void writeValue(final int position, final Object value) {
		// Unboxing a null value throws NullPointerException, because the chunk has no null state
		// of its own.
		values[position] = (Boolean) value;
	}

	@Override
	public boolean readBoolean(final int position) {
		return values[position];
	}

	@Override
	public void writeBoolean(final int position, final boolean value) {
		values[position] = value;
	}

	@Override
	public void reset() {
		Arrays.fill(values, false);
	}
}
