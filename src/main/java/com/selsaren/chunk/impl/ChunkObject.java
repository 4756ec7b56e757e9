/*
 * Keeps one object reference per position in an array. A null reference is the null state, so
 * isNull reads the array directly. The chunk passes false as nullable to its base.
 */
package com.selsaren.chunk.impl;

import com.selsaren.store.Types;

import java.util.Arrays;

/**
 * Heap chunk of objects; null is a value like any other.
 *
 * @param <K> type of the values
 */
public class ChunkObject<K> extends AChunk<K> {

	protected final Object[] values;

	public ChunkObject(final int capacity) {
		super(capacity, Types.TYPE_OBJECT, false);
		this.values = new Object[capacity];
	}

	@Override
	public boolean isNull(final int position) {
		return values[position] == null;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected K readValue(final int position) {
		return (K) values[position];
	}

	@Override
	public void write(final int position, final Object value) {
		// Stores the reference as given, with no conversion, in the same array that writeValue
		// uses.
		values[position] = value;
	}

	@Override
	protected void writeValue(final int position, final Object value) {
		values[position] = value;
	}

	@Override
	public boolean isPrimitive() {
		return false;
	}

	@Override
	public void reset() {
		Arrays.fill(values, null);
	}
}
