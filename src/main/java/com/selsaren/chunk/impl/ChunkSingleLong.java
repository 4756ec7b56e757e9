/*
 * Answers every read with the one long given at construction, ignoring the position. It throws
 * UnsupportedOperationException from writeValue, fill and reset, and it is built as non-nullable.
 */
package com.selsaren.chunk.impl;

import com.selsaren.chunk.IChunkLong;
import com.selsaren.store.Types;

/**
 * Read-only chunk whose positions all hold the same long.
 */
public class ChunkSingleLong extends AChunk<Long> implements IChunkLong {

	final long value;

	public ChunkSingleLong(final int size, final long value) {
		super(size, Types.TYPE_LONG, false);
		this.value = value;
	}

	@Override
	protected Long readValue(final int position) {
		return value;
	}

	@Override
	public long readLong(final int position) {
		return value;
	}

	@Override
	protected void writeValue(final int position, final Object value) {
		throw new UnsupportedOperationException("This chunk is read only");
	}

	@Override
	public boolean equals(final int position, final long value) {
		// For example, a chunk built with 5L gives true for equals(p, 5L) at every p and false for
		// any other long.
		return this.value == value;
	}

	@Override
	public void fill(final long value) {
		throw new UnsupportedOperationException("This chunk is read only");
	}

	@Override
	public void reset() {
		throw new UnsupportedOperationException("This chunk is read only");
	}
}
