package com.ixdaro.chunks.cells.impl;

import com.ixdaro.chunks.cells.IArrayCursor;
import com.selsaren.chunk.IArrayReader;

/**
 * A cursor over an array of boolean values.
 */
public class BooleanArrayCursor implements IArrayCursor {

	/** The array. */
	protected final IArrayReader array;

	public BooleanArrayCursor(final IArrayReader array) {
		this.array = array;
	}
}
