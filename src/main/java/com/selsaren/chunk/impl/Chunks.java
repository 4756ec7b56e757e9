package com.selsaren.chunk.impl;

import com.ixdaro.properties.PropertyRegistry;
import com.ixdaro.tech.core.api.properties.IxdaRoProperty;
import com.selsaren.chunk.IChunkAllocator;

/**
 * The chunk allocators.
 */
public final class Chunks {

	/** Default number of rows of a chunk, read from {@link IxdaRoProperty#DEFAULT_CHUNK_SIZE_PROPERTY}. */
	public static final int DEFAULT_CHUNK_SIZE = PropertyRegistry.getInteger(IxdaRoProperty.DEFAULT_CHUNK_SIZE_PROPERTY, 1024);

	private static final IChunkAllocator TRANSIENT = new HeapChunkAllocator(null, null);
	private static final IChunkAllocator PERSISTENT = new HeapChunkAllocator(TRANSIENT, null, null);

	private Chunks() {}

	/** @return the allocator of persistent chunks */
	public static IChunkAllocator allocator() {
		return PERSISTENT;
	}

	public static IChunkAllocator allocator(final boolean isTransient) {
		return isTransient ? TRANSIENT : PERSISTENT;
	}

	public static IChunkAllocator transientAllocator() {
		return TRANSIENT;
	}

	/** @return the factory rounded to a multiple of 1/16, at least 1/16 */
	public static double roundGarbageCollectionFactor(final double factor) {
		return Math.max(1, Math.round(factor * 16)) / 16d;
	}
}
