package com.selsaren.store.impl;

import com.selsaren.chunk.IChunk;

/**
 * The column of a measure that was cleared: it can be neither read nor written.
 */
public class TombstoneColumn extends AColumnStore.ColumnView<Object> {

	public static final TombstoneColumn INSTANCE = new TombstoneColumn();

	private TombstoneColumn() {
		super(null, -1, null);
	}

	@Override
	protected IChunk<Object> chunk(final int row) {
		throw new IllegalStateException("This measure was cleared");
	}
}
