package com.ixdaro.chunks.cells.impl;

import com.ixdaro.chunks.cells.IArrayCursor;
import com.selsaren.chunk.IArrayReader;

/**
 * A cursor over an array of object values.
 */
public class ObjectArrayCursor implements IArrayCursor {

	/** The array. */
	protected final IArrayReader array;

	public ObjectArrayCursor(final IArrayReader array) {
		this.array = array;
	}
}
