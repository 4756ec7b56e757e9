/*
 * Answers every read with the one int given at construction, whatever the position. It rejects
 * writeValue, fill and reset with UnsupportedOperationException. It is built as non-nullable, with
 * size only passed to the base.
 */
package com.selsaren.chunk.impl;

import com.selsaren.chunk.IChunkInteger;
import com.selsaren.store.Types;

/**
 * Read-only chunk whose positions all hold the same int.
 */
public class ChunkSingleInteger extends AChunk<Integer> implements IChunkInteger {

	final int value;

	public ChunkSingleInteger(final int size, final int value) {
		super(size, Types.TYPE_INT, false);
		this.value = value;
	}

	@Override
	protected Integer readValue(final int position) {
		return value;
	}

	@Override
	public int readInt(final int position) {
		return value;
	}

	@Override
	protected void writeValue(final int position, final Object value) {
		throw new UnsupportedOperationException("This chunk is read only");
	}

	@Override
	public boolean equals(final int position, final int value) {
		// The position is ignored; for example, a chunk built with 7 gives true for equals(p, 7)
		// at any p.
		return this.value == value;
	}

	@Override
	public void fill(final int value) {
		throw new UnsupportedOperationException("This chunk is read only");
	}

	/** @return 0: the single value takes no bits per position */
	@Override
	public int getOrder() {
		// Reporting 0 lets a caller see that no per-position storage backs this chunk.
		return 0;
	}

	@Override
	public void reset() {
		throw new UnsupportedOperationException("This chunk is read only");
	}
}
