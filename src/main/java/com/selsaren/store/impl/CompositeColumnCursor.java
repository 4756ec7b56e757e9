package com.selsaren.store.impl;

import com.selsaren.chunk.IAllocationSettings;
import com.selsaren.chunk.IArrayReader;
import com.selsaren.column.ICompositeColumn;
import com.selsaren.column.ICompositeColumnCursor;

/**
 * A cursor over the rows of a composite column: each row holds an aggregation buffer, the default
 * values standing for a row never written.
 */
public class CompositeColumnCursor implements ICompositeColumnCursor {

	protected final ICompositeColumn column;

	protected final boolean isTransient;

	protected final IAllocationSettings[] vectorSettings;

	protected final int chunkMask;

	protected final IArrayReader defaultValues;

	public CompositeColumnCursor(
			final ICompositeColumn column,
			final boolean isTransient,
			final IAllocationSettings[] vectorSettings,
			final int chunkMask,
			final IArrayReader defaultValues) {
		this.column = column;
		this.isTransient = isTransient;
		this.vectorSettings = vectorSettings;
		this.chunkMask = chunkMask;
		this.defaultValues = defaultValues;
	}
}
