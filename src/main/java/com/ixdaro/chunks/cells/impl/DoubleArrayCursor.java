package com.ixdaro.chunks.cells.impl;

import com.ixdaro.chunks.cells.IArrayCursor;
import com.selsaren.chunk.IArrayReader;

/**
 * A cursor over an array of double values.
 */
public class DoubleArrayCursor implements IArrayCursor {

	/** The array. */
	protected final IArrayReader array;

	public DoubleArrayCursor(final IArrayReader array) {
		this.array = array;
	}
}
