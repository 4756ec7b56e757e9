package com.selsaren.vector;

import com.selsaren.chunk.IAllocationSettings;

/**
 * Allocator of vectors.
 */
public interface IVectorAllocator {

	IVector allocateNewVector(int numElements);

	/** Gives the vector new storage of the same size and content. */
	void reallocateVector(IVector vector);

	IVector copy(IVector vector);

	IAllocationSettings getAllocationSettings();

	/** Releases this allocator: it must not be used anymore. */
	void release();
}
