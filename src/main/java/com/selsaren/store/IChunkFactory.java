package com.selsaren.store;

import com.selsaren.chunk.IAllocationSettings;
import com.selsaren.chunk.IChunk;
import com.selsaren.chunk.IChunkAllocator;

/**
 * Factory of the chunks of one column.
 *
 * @param <K> type of the values
 */
public interface IChunkFactory<K> {

	IChunk<K> createChunk(int chunkSize);

	IChunkAllocator getChunkAllocator();

	boolean isTransient();

	IAllocationSettings getAllocationSettings();
}
