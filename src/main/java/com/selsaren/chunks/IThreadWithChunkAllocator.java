package com.selsaren.chunks;

import com.selsaren.chunk.IAllocationSettings;
import com.selsaren.vector.IVectorAllocator;

/**
 * A thread keeping its own vector allocators, per settings, for the transient and the persistent chunk allocators.
 */
public interface IThreadWithChunkAllocator {

	/** @return the allocator kept for the settings, null if none */
	IVectorAllocator getVectorAllocator(IAllocationSettings settings, boolean transientAllocator);

	void setVectorAllocator(IAllocationSettings settings, IVectorAllocator allocator, boolean transientAllocator);
}
