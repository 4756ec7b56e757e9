package com.selsaren.chunk;

import com.selsaren.buf.IBufferAllocator;
import com.selsaren.vector.IVectorAllocator;

/**
 * Allocator of chunks.
 */
public interface IChunkAllocator {

	/** @return a new chunk id, unique across allocators */
	long createChunkId();

	IBufferAllocator getBufferAllocator();

	INativeMemoryAllocator getNativeMemoryAllocator();

	/** @return the allocator of transient chunks (this one if it is transient) */
	IChunkAllocator getTransientAllocator();

	IVectorAllocator getVectorAllocator(IAllocationSettings allocationSettings);

	IChunk<?> allocateChunk(int type, int chunkSize);

	IChunk<?> allocateChunk(int type, int chunkSize, IAllocationSettings settings);

	IVectorChunk allocateChunkVector(int chunkSize, IAllocationSettings allocationSettings);

	/** @return a chunk of positive ints, all {@code defaultValue} */
	IChunkInteger allocateChunkPositiveInteger(int chunkSize, int defaultValue);

	IChunkInteger allocateChunkInteger(int chunkSize, boolean nullable);

	IChunkLong allocateChunkLong(int chunkSize, boolean nullable);

	IChunk<Float> allocateChunkFloat(int chunkSize, boolean nullable);

	IChunk<Double> allocateChunkDouble(int chunkSize, boolean nullable);

	IChunk<?> allocateChunkObject(int chunkSize);

	IChunk<Boolean> allocateChunkBoolean(int chunkSize);
}
