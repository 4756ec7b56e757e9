package com.selsaren.chunk;

/**
 * Allocator of native memory, handed to the chunk allocators.
 */
public interface INativeMemoryAllocator {
}
