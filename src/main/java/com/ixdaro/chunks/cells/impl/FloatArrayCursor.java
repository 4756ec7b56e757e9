package com.ixdaro.chunks.cells.impl;

import com.ixdaro.chunks.cells.IArrayCursor;
import com.selsaren.chunk.IArrayReader;

/**
 * A cursor over an array of float values.
 */
public class FloatArrayCursor implements IArrayCursor {

	/** The array. */
	protected final IArrayReader array;

	public FloatArrayCursor(final IArrayReader array) {
		this.array = array;
	}
}
