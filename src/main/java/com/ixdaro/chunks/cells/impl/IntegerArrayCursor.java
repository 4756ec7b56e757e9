package com.ixdaro.chunks.cells.impl;

import com.ixdaro.chunks.cells.IArrayCursor;
import com.selsaren.chunk.IArrayReader;

/**
 * A cursor over an array of integer values.
 */
public class IntegerArrayCursor implements IArrayCursor {

	/** The array. */
	protected final IArrayReader array;

	public IntegerArrayCursor(final IArrayReader array) {
		this.array = array;
	}
}
