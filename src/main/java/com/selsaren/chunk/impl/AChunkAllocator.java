/*
 * Chooses a chunk implementation from a store type code and hands out vector allocators for array
 * chunks. Vector allocators are cached per thread. Threads that carry fence, NUMA-node and
 * chunk-allocator capabilities get a pooled allocator stored on the thread itself, drawn from one
 * pool per allocation settings and NUMA node. Other threads get an unpooled allocator kept in a
 * thread-local map owned by this instance. Subclasses supply the in-memory vector allocators,
 * while settings with a swap directory get disk-swapped ones; chunk ids come from one counter
 * shared by every allocator instance.
 */
package com.selsaren.chunk.impl;

import com.selsaren.buf.IBufferAllocator;
import com.selsaren.chunk.IAllocationSettings;
import com.selsaren.chunk.IChunk;
import com.selsaren.chunk.IChunkAllocator;
import com.selsaren.chunk.INativeMemoryAllocator;
import com.selsaren.chunk.IVectorChunk;
import com.selsaren.chunks.IThreadWithChunkAllocator;
import com.selsaren.fwk.recycling.IResourcePool;
import com.selsaren.fwk.recycling.impl.AResourcePool;
import com.selsaren.memory.IThreadWithFence;
import com.selsaren.platform.IThreadOnNumaNode;
import com.selsaren.store.Types;
import com.selsaren.vector.IVector;
import com.selsaren.vector.IVectorAllocator;
import com.selsaren.vector.buffer.impl.ASwappedVectorAllocator;
import com.selsaren.vector.impl.Vectors;
import com.quartetfs.fwk.types.IFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.LongSupplier;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Implementation of {@link IChunkAllocator}.
 *
 */
public abstract class AChunkAllocator implements IChunkAllocator {

	private static final Logger LOGGER = Logger.getLogger(AChunkAllocator.class.getName());

	protected final IBufferAllocator bufferAllocator;
	protected final INativeMemoryAllocator memoryAllocator;
	/**
	 * This is either this instance itself or a separate allocator given at construction;
	 * isTransientAllocator tells the two cases apart.
	 */
	protected final IChunkAllocator transientAllocator;

	/**
	 * Holds one pool per settings and NUMA node pair, shared by all threads of that node and
	 * created lazily on first demand.
	 */
	protected final ConcurrentMap<VectorAllocatorKey, IResourcePool<IVectorAllocator>> vectorAllocatorPools = new ConcurrentHashMap<>();
	/**
	 * The counter is static, so ids are unique across every allocator instance; the first id
	 * handed out is 1.
	 */
	protected static final LongSupplier CHUNK_ID_GENERATOR;
	static {
		final AtomicLong al = new AtomicLong();
		CHUNK_ID_GENERATOR = () -> al.incrementAndGet();
	}
	/**
	 * Serves as the fallback cache for threads without their own allocator slots. Each thread gets
	 * its own map, so reading or filling it needs no locking.
	 */
	protected final ThreadLocal<Map<IAllocationSettings, IVectorAllocator>> vectorAllocators =
			ThreadLocal.withInitial(() -> new HashMap<>(4));

	protected AChunkAllocator(IBufferAllocator bufferAllocator, INativeMemoryAllocator memoryAllocator) {
		this.bufferAllocator = bufferAllocator;
		this.memoryAllocator = memoryAllocator;
		// The two-argument form makes this instance its own transient allocator, which
		// isTransientAllocator then reports as true.
		this.transientAllocator = this;
	}

	protected AChunkAllocator(
			IChunkAllocator transientAllocator,
			IBufferAllocator bufferAllocator,
			INativeMemoryAllocator memoryAllocator) {
		this.transientAllocator = transientAllocator;
		this.bufferAllocator = bufferAllocator;
		this.memoryAllocator = memoryAllocator;
	}

	@Override
	public long createChunkId() {
		return CHUNK_ID_GENERATOR.getAsLong();
	}

	@Override
	public IBufferAllocator getBufferAllocator() {
		return bufferAllocator;
	}

	@Override
	public INativeMemoryAllocator getNativeMemoryAllocator() {
		return memoryAllocator;
	}

	@Override
	public IChunkAllocator getTransientAllocator() {
		return transientAllocator;
	}

	private boolean isTransientAllocator() {
		// The result is passed to the thread's allocator slots, so a thread keeps separate vector
		// allocators for the transient and the non-transient allocator.
		return transientAllocator == this;
	}

	@Override
	public IVectorAllocator getVectorAllocator(final IAllocationSettings allocationSettings) {
		final Thread currentThread = Thread.currentThread();

		// If the current thread is a thread named for the fence usage,
		// then we can simply re-use these threads. Otherwise, we have to create
		// allocation templates as we go.
		if (currentThread instanceof IThreadWithFence && currentThread instanceof IThreadOnNumaNode) {
			// If the thread is a NamedThread, then we can simply re-use the
			// allocators it
			// stores in a thread-local object.
			final IThreadWithChunkAllocator namedThread = (IThreadWithChunkAllocator) currentThread;
			// On a hit, this returns the allocator the thread set up earlier, with no pool or map
			// access.
			IVectorAllocator allocator = namedThread.getVectorAllocator(allocationSettings, isTransientAllocator());

			if (allocator == null) {
				// On a miss, the thread takes one allocator out of the pool for its settings and
				// NUMA node and keeps it, so threads on the same node draw on the same pool.
				final VectorAllocatorKey key = new VectorAllocatorKey(allocationSettings,
						((IThreadOnNumaNode) namedThread).getNodeId());
				// computeIfAbsent on the concurrent map builds at most one pool per key, even when
				// threads race for the same key.
				final IResourcePool<IVectorAllocator> vectorAllocatorPool = this.vectorAllocatorPools
						.computeIfAbsent(key,
								k -> new VectorAllocatorPool(Vectors.VECTOR_ALLOCATOR_POOL_SIZE, allocationSettings));

				allocator = new ThreadLocalVectorAllocator(vectorAllocatorPool);
				namedThread.setVectorAllocator(allocationSettings, allocator, isTransientAllocator());
			}

			return allocator;
		} else {

			if (LOGGER.isLoggable(Level.FINE)) {
				LOGGER.fine("Allocating an IVector from a thread that is not a "
						+ IThreadWithChunkAllocator.class.getName()
						+ ". This is inefficient, both CPU-wise and memory-wise. It would be best to run this code in an instance of NamedThread.");
			}

			// This map belongs to both the calling thread and this allocator instance, so the same
			// settings on another thread or another allocator yield a different vector allocator;
			// these are created directly and never pooled.
			final Map<IAllocationSettings, IVectorAllocator> allocatorMap = this.vectorAllocators.get();
			IVectorAllocator allocator = allocatorMap.get(allocationSettings);
			if (allocator == null) {
				allocator = this.createVectorAllocator(allocationSettings);
				allocatorMap.put(allocationSettings, allocator);
			}
			return allocator;
		}
	}

	@Override
	public IChunk<?> allocateChunk(int type, int chunkSize) {
		return allocateChunk(type, chunkSize, null);
	}

	@Override
	public IChunk<?> allocateChunk(int type, int chunkSize, IAllocationSettings settings) {
		if (LOGGER.isLoggable(Level.FINE)) {
			LOGGER.log(Level.FINER, "Allocating chunk of size " + chunkSize + " for " + Types.toString(type));
		}
		// The checks run dictionary, then array, then nullable, so a type matching an earlier test
		// never reaches a later branch.
		if (Types.isDictionary(type)) {
			// Dictionary types are stored as positive integer chunks, whatever their content type.
			return allocateChunkPositiveInteger(chunkSize, 0);
		}
		if (Types.isArray(type)) {
			// Allocate an array chunk
			assert settings == null || Types.getContentType(type) == Types.getContentType(
					settings.getComponentType()) : "Expected " + Types.toString(type) + " array (" + Types
							.getContentType(
									type) + ") but was " + Types.toString(settings.getComponentType()) + " array (" + Types
											.getContentType(
													settings.getComponentType()) + ")";
			// Numeric arrays become vector chunks, using the default settings for the content type
			// when none were passed; boolean, object and string arrays fall back to object chunks.
			switch (Types.getContentType(type)) {
			case Types.INT:
				return allocateChunkVector(
						chunkSize,
						settings == null ? Vectors.getDefaultAllocationSettings(Types.getContentType(type)) : settings);
			case Types.LONG:
				return allocateChunkVector(
						chunkSize,
						settings == null ? Vectors.getDefaultAllocationSettings(Types.getContentType(type)) : settings);
			case Types.FLOAT:
				return allocateChunkVector(
						chunkSize,
						settings == null ? Vectors.getDefaultAllocationSettings(Types.getContentType(type)) : settings);
			case Types.DOUBLE:
				return allocateChunkVector(
						chunkSize,
						settings == null ? Vectors.getDefaultAllocationSettings(Types.getContentType(type)) : settings);
			case Types.BOOLEAN:
			case Types.OBJECT:
			case Types.STRING:
				return allocateChunkObject(chunkSize);
			default:
				throw new UnsupportedOperationException(
						"Unsupported nullable physical content type: " + Types.toString(type));
			}
		}
		// Numeric nullable types get primitive chunks with the nullable flag set; nullable
		// booleans share the object chunk with objects and strings.
		if (Types.isNullable(type)) {
			// Allocate a nullable chunk
			final int physicalType = Types.getPhysicalType(type);
			switch (physicalType) {
			case Types.INT:
				return allocateChunkInteger(chunkSize, true);
			case Types.LONG:
				return allocateChunkLong(chunkSize, true);
			case Types.FLOAT:
				return allocateChunkFloat(chunkSize, true);
			case Types.DOUBLE:
				return allocateChunkDouble(chunkSize, true);
			case Types.BOOLEAN:
			case Types.OBJECT:
			case Types.STRING:
				return allocateChunkObject(chunkSize);
			default:
				throw new UnsupportedOperationException(
						"Unsupported nullable physical content type: " + Types.toString(type));
			}
		} else {
			// Allocate a primitive chunk
			final int physicalType = Types.getPhysicalType(type);
			switch (physicalType) {
			case Types.INT:
				return allocateChunkInteger(chunkSize, false);
			case Types.LONG:
				return allocateChunkLong(chunkSize, false);
			case Types.FLOAT:
				return allocateChunkFloat(chunkSize, false);
			case Types.DOUBLE:
				return allocateChunkDouble(chunkSize, false);
			case Types.OBJECT:
			case Types.STRING:
				return allocateChunkObject(chunkSize);
			// Only non-nullable booleans get a dedicated boolean chunk.
			case Types.BOOLEAN:
				return allocateChunkBoolean(chunkSize);
			default:
				throw new UnsupportedOperationException("Unsupported physical content type: " + Types.toString(type));
			}
		}
	}

	@Override
	public IVectorChunk allocateChunkVector(int chunkSize, IAllocationSettings allocationSettings) {
		// Unlike allocateChunk, this uses the settings exactly as given and applies no default
		// when they are null.
		return new ChunkVector(chunkSize, allocationSettings, this);
	}

	/**
	 * Creates a new {@link IVectorAllocator} with the given {@link IAllocationSettings}.
	 * Detects whether the vectors should be swapped on disk or not.
	 */
	protected IVectorAllocator createVectorAllocator(final IAllocationSettings allocationSettings) {
		// A non-null swap directory is the only switch between disk-swapped and in-memory vector
		// allocators.
		if (allocationSettings.getSwapDirectory() != null) {
			return createSwappedVectorAllocator(allocationSettings);
		}
		return createInMemoryVectorAllocator(allocationSettings);
	}

	protected IVectorAllocator createSwappedVectorAllocator(IAllocationSettings allocationSettings) {
		// Only int, long, float and double components can be swapped; any other content type
		// throws IllegalStateException.
		switch (Types.getContentType(allocationSettings.getComponentType())) {
		case Types.INT:
			return new ASwappedVectorAllocator.SwappedIntegerVectorAllocator(allocationSettings);
		case Types.LONG:
			return new ASwappedVectorAllocator.SwappedLongVectorAllocator(allocationSettings);
		case Types.FLOAT:
			return new ASwappedVectorAllocator.SwappedFloatVectorAllocator(allocationSettings);
		case Types.DOUBLE:
			return new ASwappedVectorAllocator.SwappedDoubleVectorAllocator(allocationSettings);
		default:
			throw new IllegalStateException("Unexpected type: " + Types.toString(allocationSettings.getComponentType()));
		}
	}

	/**
	 * Creates the {@link IVectorAllocator} in the given {@link IAllocationSettings}.<br/>
	 * Non-swapped allocators.
	 */
	protected abstract IVectorAllocator createInMemoryVectorAllocator(IAllocationSettings allocationSettings);

	protected class VectorAllocatorPool extends AResourcePool<IVectorAllocator> {

		public VectorAllocatorPool(int targetSize, IAllocationSettings allocationSettings) {
			// The factory builds pool members on demand by calling back into the enclosing
			// allocator, so pooled allocators follow the same swapped or in-memory choice as
			// unpooled ones.
			super(targetSize, new VectorAllocatorFactory(allocationSettings));
		}

		@Override
		public void discard(IVectorAllocator vectorAllocator) {
			// Allocators the pool drops are released explicitly rather than left for the garbage
			// collector.
			vectorAllocator.release();
		}

	}

	protected class VectorAllocatorFactory implements IFactory<IVectorAllocator> {

		final IAllocationSettings allocationSettings;

		public VectorAllocatorFactory(IAllocationSettings allocationSettings) {
			this.allocationSettings = allocationSettings;
		}

		@Override
		public IVectorAllocator create(Object... state) {
			return AChunkAllocator.this.createVectorAllocator(this.allocationSettings);
		}

		@Override
		public long getInstantiationCount() {
			// This factory counts no instantiations, so calling this method always throws.
			throw new UnsupportedOperationException();
		}

	}

	/**
	 * Two keys match only when their allocation settings are equal and their NUMA node ids are the
	 * same, so each node gets its own pool even for identical settings.
	 */
	protected static class VectorAllocatorKey {
		protected final IAllocationSettings allocationSettings;
		protected final int numaNode;

		public VectorAllocatorKey(IAllocationSettings allocationSettings, int numaNode) {
			this.allocationSettings = allocationSettings;
			this.numaNode = numaNode;
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			// Null settings hash as 0; for a settings hash h and node 2, the result is 31 * (31 +
			// h) + 2.
			result = prime * result + ((this.allocationSettings == null) ? 0 : this.allocationSettings.hashCode());
			result = prime * result + this.numaNode;
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj == null) {
				return false;
			}
			// Requires an exact class match, so a subclass key never equals a base key even when
			// the fields are the same.
			if (getClass() != obj.getClass()) {
				return false;
			}
			final VectorAllocatorKey other = (VectorAllocatorKey) obj;
			if (this.allocationSettings == null) {
				if (other.allocationSettings != null) {
					return false;
				}
			} else if (!this.allocationSettings.equals(other.allocationSettings)) {
				return false;
			}
			if (this.numaNode != other.numaNode) {
				return false;
			}
			return true;
		}

	}

	/**
	 * Wrapper around a resource pool. Once this object is instantiated, it acquires an
	 * allocator from the pool and wraps it. Releasing this object gives the wrapped
	 * allocator back to the pool.
	 *
	 */
	public static class ThreadLocalVectorAllocator implements IVectorAllocator {

		protected final IVectorAllocator allocator;
		protected final IResourcePool<IVectorAllocator> allocatorPool;

		public ThreadLocalVectorAllocator(IResourcePool<IVectorAllocator> allocatorPool) {
			this.allocatorPool = allocatorPool;
			// The allocator is taken from the pool once, at construction, and stays with this
			// wrapper until release; every allocation call afterwards is a plain delegation.
			this.allocator = allocatorPool.acquire();
		}

		@Override
		public IVector allocateNewVector(int numElements) {
			return this.allocator.allocateNewVector(numElements);
		}

		@Override
		public void reallocateVector(IVector vector) {
			this.allocator.reallocateVector(vector);
		}

		@Override
		public IVector copy(IVector vector) {
			return this.allocator.copy(vector);
		}

		@Override
		public IAllocationSettings getAllocationSettings() {
			return allocator.getAllocationSettings();
		}

		@Override
		public void release() {
			// Gives the wrapped allocator back to the pool; the field still points to it after
			// this call.
			this.allocatorPool.release(this.allocator);
		}

		/**
		 * Return the underlying allocator that is locked in this namedThread
		 *
		 * @return the allocator
		 */
		public IVectorAllocator getUnderlyingAllocator() {
			return allocator;
		}

	}

}
