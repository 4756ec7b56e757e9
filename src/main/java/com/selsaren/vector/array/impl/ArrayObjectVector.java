/*
 * Wraps an Object array. Every typed read casts the element to Number in the base class, so a
 * non-numeric element throws.
 */
package com.selsaren.vector.array.impl;

import com.selsaren.store.Types;

/**
 * Vector of Objects over a heap array.
 */
public class ArrayObjectVector extends AArrayVector {

	protected Object[] values;

	public ArrayObjectVector(final Object[] values) {
		this.values = values;
	}

	@Override
	public int size() {
		return values.length;
	}

	@Override
	public int getComponentType() {
		return Types.TYPE_OBJECT;
	}

	@Override
	public Object read(final int index) {
		return values[index];
	}

	@Override
	public void reallocate() {
		// The clone is shallow: the new array shares its element objects.
		values = values.clone();
	}

	@Override
	public ArrayObjectVector copy() {
		return new ArrayObjectVector(values.clone());
	}
}
