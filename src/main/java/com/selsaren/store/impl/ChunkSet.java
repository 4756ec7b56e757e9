package com.selsaren.store.impl;

import com.selsaren.chunk.IChunk;
import com.selsaren.store.IChunkFactory;

import java.util.Arrays;

/**
 * The chunks of every column of a store for one range of rows.
 */
public class ChunkSet {

	/** The chunks, by column. */
	protected final IChunk<?>[] chunks;

	/** Creates a chunk per column through its factory. */
	public ChunkSet(final IChunkFactory<?>[] factories, final int chunkSize, final int numColumns) {
		this.chunks = new IChunk<?>[numColumns];
		for (int c = 0; c < numColumns; c++) {
			this.chunks[c] = factories[c].createChunk(chunkSize);
		}
	}

	/** Wraps the given chunks; the factories may be null. */
	public ChunkSet(final IChunkFactory<?>[] factories, final IChunk<?>[] chunks, final int chunkSize) {
		this.chunks = chunks;
	}

	public IChunk<?> getColumn(final int column) {
		return this.chunks[column];
	}

	/** Resets the position of every column to the default value of its type. */
	public void freeRow(final int position) {
		for (final IChunk<?> chunk : this.chunks) {
			chunk.write(position, AColumnStore.defaultValue(chunk.getBindingType()));
		}
	}

	/** Resets every chunk. */
	public void reset() {
		for (final IChunk<?> chunk : this.chunks) {
			chunk.reset();
		}
	}

	@Override
	public String toString() {
		return "ChunkSet " + Arrays.toString(this.chunks);
	}
}
