package com.selsaren.vector.array.impl;

import com.selsaren.vector.IRandomAccessVector;

/**
 * Vector over a heap array.
 */
public abstract class AArrayVector implements IRandomAccessVector {

	@Override
	public IRandomAccessVector toRandomAccessVector() {
		return this;
	}

	/** Moves the content to a new array of its own. */
	public abstract void reallocate();

	/** @return a vector of the same type holding a copy of the content */
	public abstract AArrayVector copy();

	@Override
	public int readInt(final int index) {
		return ((Number) read(index)).intValue();
	}

	@Override
	public long readLong(final int index) {
		return ((Number) read(index)).longValue();
	}

	@Override
	public float readFloat(final int index) {
		return ((Number) read(index)).floatValue();
	}

	@Override
	public double readDouble(final int index) {
		return ((Number) read(index)).doubleValue();
	}
}
