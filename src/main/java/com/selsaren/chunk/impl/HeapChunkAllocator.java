/*
 * Builds each kind of chunk over plain heap arrays and hands vector allocation to a
 * HeapVectorAllocator for the given settings. Every allocate call returns a new chunk, so no two
 * callers share one. One constructor makes a transient allocator from the buffer and memory
 * allocators alone. The other also takes a transient allocator to make a persistent one, which is
 * how Chunks builds its persistent allocator from its transient instance.
 */
package com.selsaren.chunk.impl;

import com.selsaren.buf.IBufferAllocator;
import com.selsaren.chunk.IAllocationSettings;
import com.selsaren.chunk.IChunk;
import com.selsaren.chunk.IChunkAllocator;
import com.selsaren.chunk.IChunkInteger;
import com.selsaren.chunk.IChunkLong;
import com.selsaren.chunk.INativeMemoryAllocator;
import com.selsaren.vector.IVectorAllocator;
import com.selsaren.vector.impl.HeapVectorAllocator;

/**
 * Allocator of chunks over heap arrays.
 */
public class HeapChunkAllocator extends AChunkAllocator {

	/** Creates a transient allocator. */
	public HeapChunkAllocator(final IBufferAllocator bufferAllocator, final INativeMemoryAllocator memoryAllocator) {
		super(bufferAllocator, memoryAllocator);
	}

	/** Creates a persistent allocator. */
	public HeapChunkAllocator(final IChunkAllocator transientAllocator, final IBufferAllocator bufferAllocator,
			final INativeMemoryAllocator memoryAllocator) {
		super(transientAllocator, bufferAllocator, memoryAllocator);
	}

	@Override
	public IChunkInteger allocateChunkPositiveInteger(final int chunkSize, final int defaultValue) {
		// This chunk is non-nullable whatever the default is.
		final IChunkInteger chunk = new ChunkInteger(chunkSize, false);
		// A new ChunkInteger starts zeroed, so fill is only needed for a non-zero default. For
		// example, with chunkSize 4 and defaultValue 5, every position reads 5.
		if (defaultValue != 0) {
			chunk.fill(defaultValue);
		}
		return chunk;
	}

	@Override
	public IChunkInteger allocateChunkInteger(final int chunkSize, final boolean nullable) {
		return new ChunkInteger(chunkSize, nullable);
	}

	@Override
	public IChunkLong allocateChunkLong(final int chunkSize, final boolean nullable) {
		return new ChunkLong(chunkSize, nullable);
	}

	@Override
	public IChunk<Float> allocateChunkFloat(final int chunkSize, final boolean nullable) {
		return new ChunkFloat(chunkSize, nullable);
	}

	@Override
	public IChunk<Double> allocateChunkDouble(final int chunkSize, final boolean nullable) {
		return new ChunkDouble(chunkSize, nullable);
	}

	@Override
	public IChunk<?> allocateChunkObject(final int chunkSize) {
		// No nullable flag is taken, because ChunkObject uses null references as its null state.
		return new ChunkObject<>(chunkSize);
	}

	@Override
	public IChunk<Boolean> allocateChunkBoolean(final int chunkSize) {
		// ChunkBoolean always passes false for nullable, so booleans have no nullable form here.
		return new ChunkBoolean(chunkSize);
	}

	@Override
	protected IVectorAllocator createInMemoryVectorAllocator(final IAllocationSettings allocationSettings) {
		// Each call returns a new HeapVectorAllocator bound to the settings.
		return new HeapVectorAllocator(allocationSettings);
	}
}
