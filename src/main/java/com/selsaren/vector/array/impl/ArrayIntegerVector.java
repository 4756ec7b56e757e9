/*
 * Wraps an int array that is read in place. Only readInt avoids boxing; the other typed reads
 * convert through the base class.
 */
package com.selsaren.vector.array.impl;

import com.selsaren.store.Types;

/**
 * Vector of ints over a heap array.
 */
public class ArrayIntegerVector extends AArrayVector {

	protected int[] values;

	public ArrayIntegerVector(final int[] values) {
		this.values = values;
	}

	@Override
	public int size() {
		return values.length;
	}

	@Override
	public int getComponentType() {
		return Types.TYPE_INT;
	}

	@Override
	public Object read(final int index) {
		// Boxes to an Integer, so readLong of 5 goes through Integer 5 to give 5L.
		return values[index];
	}

	@Override
	public int readInt(final int index) {
		return values[index];
	}

	@Override
	public void reallocate() {
		values = values.clone();
	}

	@Override
	public ArrayIntegerVector copy() {
		return new ArrayIntegerVector(values.clone());
	}
}
