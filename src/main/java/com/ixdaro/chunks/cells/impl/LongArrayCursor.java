package com.ixdaro.chunks.cells.impl;

import com.ixdaro.chunks.cells.IArrayCursor;
import com.selsaren.chunk.IArrayReader;

/**
 * A cursor over an array of long values.
 */
public class LongArrayCursor implements IArrayCursor {

	/** The array. */
	protected final IArrayReader array;

	public LongArrayCursor(final IArrayReader array) {
		this.array = array;
	}
}
