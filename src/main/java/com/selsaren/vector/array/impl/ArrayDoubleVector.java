/*
 * Wraps a double array as a random-access vector without copying it. reallocate swaps in a private
 * clone.
 */
package com.selsaren.vector.array.impl;

import com.selsaren.store.Types;

/**
 * Vector of doubles over a heap array.
 */
public class ArrayDoubleVector extends AArrayVector {

	protected double[] values;

	public ArrayDoubleVector(final double[] values) {
		this.values = values;
	}

	@Override
	public int size() {
		return values.length;
	}

	@Override
	public int getComponentType() {
		return Types.TYPE_DOUBLE;
	}

	@Override
	public Object read(final int index) {
		return values[index];
	}

	@Override
	public double readDouble(final int index) {
		return values[index];
	}

	@Override
	public void reallocate() {
		// After this, changes made through the array passed to the constructor no longer show in
		// the vector.
		values = values.clone();
	}

	@Override
	public ArrayDoubleVector copy() {
		return new ArrayDoubleVector(values.clone());
	}
}
