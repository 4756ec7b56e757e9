package com.selsaren.buf;

/**
 * Allocator of buffers, handed to the chunk allocators.
 */
public interface IBufferAllocator {
}
