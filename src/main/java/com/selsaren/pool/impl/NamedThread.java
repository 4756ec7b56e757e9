/*
 * Holds per-thread state for a pool worker. Its NUMA node id is fixed at construction. A fence
 * object can be set and read back. Vector allocators are kept in two maps keyed by allocation
 * settings, one map for persistent and one for transient chunk allocators, selected by a boolean
 * flag.
 */
package com.selsaren.pool.impl;

import com.selsaren.chunk.IAllocationSettings;
import com.selsaren.chunks.IThreadWithChunkAllocator;
import com.selsaren.memory.IThreadWithFence;
import com.selsaren.platform.IThreadOnNumaNode;
import com.selsaren.vector.IVectorAllocator;

import java.util.HashMap;
import java.util.Map;

/**
 * A named thread of a NUMA node, keeping its fence and its vector allocators.
 */
public class NamedThread extends Thread implements IThreadWithFence, IThreadOnNumaNode, IThreadWithChunkAllocator {

	protected final int nodeId;
	/**
	 * A plain field, with no synchronization, set and read through the fence accessors.
	 */
	protected Object localFence;
	/** Vector allocators of the persistent (0) and transient (1) chunk allocators, used by this thread only. */
	@SuppressWarnings("unchecked")
	protected final Map<IAllocationSettings, IVectorAllocator>[] vectorAllocators = new Map[] { new HashMap<>(),
			new HashMap<>() };

	public NamedThread(final Runnable target, final String name, final int nodeId) {
		super(target, name);
		this.nodeId = nodeId;
	}

	@Override
	public Object getLocalFence() {
		return localFence;
	}

	@Override
	public void setLocalFence(final Object fence) {
		this.localFence = fence;
	}

	@Override
	public int getNodeId() {
		return nodeId;
	}

	@Override
	public IVectorAllocator getVectorAllocator(final IAllocationSettings settings, final boolean transientAllocator) {
		// Gives null when no allocator was set for these settings in the selected map.
		return vectorAllocators[transientAllocator ? 1 : 0].get(settings);
	}

	@Override
	public void setVectorAllocator(final IAllocationSettings settings, final IVectorAllocator allocator,
			final boolean transientAllocator) {
		// A later call with equal settings replaces the allocator stored before.
		vectorAllocators[transientAllocator ? 1 : 0].put(settings, allocator);
	}
}
