/*
 * Wraps a float array that is read in place. readInt, readLong and readDouble box each float
 * first, through the base class.
 */
package com.selsaren.vector.array.impl;

import com.selsaren.store.Types;

/**
 * Vector of floats over a heap array.
 */
public class ArrayFloatVector extends AArrayVector {

	protected float[] values;

	public ArrayFloatVector(final float[] values) {
		this.values = values;
	}

	@Override
	public int size() {
		return values.length;
	}

	@Override
	public int getComponentType() {
		return Types.TYPE_FLOAT;
	}

	@Override
	public Object read(final int index) {
		return values[index];
	}

	@Override
	public float readFloat(final int index) {
		return values[index];
	}

	@Override
	public void reallocate() {
		values = values.clone();
	}

	@Override
	public ArrayFloatVector copy() {
		// The copy gets its own array, so storage changes in either vector leave the other
		// unchanged.
		return new ArrayFloatVector(values.clone());
	}
}
