package com.ixdaro.column.impl;

import com.selsaren.chunk.IAllocationSettings;
import com.selsaren.chunk.IChunk;

/**
 * A {@link ChunkedColumn} that allocates a chunk only when a row of it is written. A chunk never
 * written reads as a chunk of default values.
 *
 * @param <K> the type of the values
 */
public class LazyChunkedColumn<K> extends ChunkedColumn<K> {

	/** The chunk read in place of the chunks never written. */
	protected transient IChunk<K> emptyChunk;

	/** Required for deserialization. */
	public LazyChunkedColumn() {
		// Do nothing
	}

	public LazyChunkedColumn(final int dataType,
			final int chunkSize,
			final boolean isTransient,
			final IAllocationSettings allocationSettings) {
		super(dataType, chunkSize, isTransient, allocationSettings);
	}

	@Override
	protected IChunk<K> getReadableChunk(final int chunkId) {
		final IChunk<K>[] chunks = chunks();
		if (chunkId < chunks.length && chunks[chunkId] != null) {
			return chunks[chunkId];
		}
		if (this.emptyChunk == null) {
			this.emptyChunk = allocateChunk();
		}
		return this.emptyChunk;
	}

	@Override
	protected IChunk<K> getWritableChunk(final int chunkId) {
		IChunk<K>[] chunks = chunks();
		if (chunkId >= chunks.length) {
			final IChunk<K>[] grown = createChunkArray(chunkId + 1);
			System.arraycopy(chunks, 0, grown, 0, chunks.length);
			this.chunks = chunks = grown;
		}
		if (chunks[chunkId] == null) {
			chunks[chunkId] = allocateChunk();
		}
		return chunks[chunkId];
	}
}
