package com.selsaren.store.impl;

import com.selsaren.chunk.IAllocationSettings;
import com.selsaren.chunk.IChunk;
import com.selsaren.chunk.IChunkAllocator;
import com.selsaren.chunk.impl.Chunks;
import com.selsaren.store.IChunkFactory;

/**
 * Factory of chunks through an allocator and a creator.
 *
 * @param <K> type of the values
 */
public class ChunkFactory<K> implements IChunkFactory<K> {

	/** Creates a chunk of a number of elements. */
	@FunctionalInterface
	public interface Creator {
		IChunk<?> create(IChunkAllocator allocator, IAllocationSettings settings, int numElements);
	}

	protected final IChunkAllocator allocator;
	protected final boolean isTransient;
	protected final IAllocationSettings allocationSettings;
	protected final Creator creator;

	public ChunkFactory(final IChunkAllocator allocator, final boolean isTransient,
			final IAllocationSettings allocationSettings, final Creator creator) {
		this.allocator = allocator;
		this.isTransient = isTransient;
		this.allocationSettings = allocationSettings;
		this.creator = creator;
	}

	/** Creates a factory over the default allocator of the transient flag. */
	public ChunkFactory(final boolean isTransient, final IAllocationSettings allocationSettings,
			final Creator creator) {
		this(Chunks.allocator(isTransient), isTransient, allocationSettings, creator);
	}

	@SuppressWarnings("unchecked")
	@Override
	public IChunk<K> createChunk(final int chunkSize) {
		return (IChunk<K>) creator.create(allocator, allocationSettings, chunkSize);
	}

	@Override
	public IChunkAllocator getChunkAllocator() {
		return allocator;
	}

	@Override
	public boolean isTransient() {
		return isTransient;
	}

	@Override
	public IAllocationSettings getAllocationSettings() {
		return allocationSettings;
	}
}
