/*
 * Wraps a long array that is read in place, with clone-based reallocate and copy.
 */
package com.selsaren.vector.array.impl;

import com.selsaren.store.Types;

/**
 * Vector of longs over a heap array.
 */
public class ArrayLongVector extends AArrayVector {

	protected long[] values;

	public ArrayLongVector(final long[] values) {
		this.values = values;
	}

	@Override
	public int size() {
		return values.length;
	}

	@Override
	public int getComponentType() {
		return Types.TYPE_LONG;
	}

	@Override
	public Object read(final int index) {
		return values[index];
	}

	@Override
	public long readLong(final int index) {
		// Reads without boxing. readInt narrows through the base class, so 2^32 + 1 reads as 1.
		return values[index];
	}

	@Override
	public void reallocate() {
		values = values.clone();
	}

	@Override
	public ArrayLongVector copy() {
		return new ArrayLongVector(values.clone());
	}
}
