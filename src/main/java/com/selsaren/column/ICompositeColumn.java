package com.selsaren.column;

import com.selsaren.chunk.IArrayReader;
import com.selsaren.chunk.IChunkComposite;

/**
 * A column whose rows hold the aggregation buffers of a user-defined aggregation.
 */
public interface ICompositeColumn {

	/** @return the chunk holding the row */
	IChunkComposite getChunk(int row);

	/** Copies an aggregation buffer into the row. */
	void copy(int row, IArrayReader value);

	ICompositeColumnCursor createCursor();
}
