/*
 * Tests the Vectors helpers: squared norms, mapping content types to component types, default
 * allocation settings and the constants read from JVM properties when the class loads. Other tests
 * check that a named thread keeps a thread-local allocator whose underlying allocator goes back to
 * a pool on release, and that swapped vectors live in files of their swap directory until the
 * allocator is released.
 */
package com.selsaren.vector.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.selsaren.chunk.IAllocationSettings;
import com.selsaren.chunk.impl.AChunkAllocator;
import com.selsaren.chunk.impl.Chunks;
import com.selsaren.pool.impl.NamedThread;
import com.selsaren.chunk.impl.VectorsAllocationSettings;
import com.selsaren.store.ExtendedContentType;
import com.selsaren.store.Types;
import com.selsaren.vector.IVector;
import com.selsaren.vector.IVectorAllocator;
import com.selsaren.vector.array.impl.ArrayFloatVector;
import com.selsaren.vector.array.impl.ArrayIntegerVector;
import com.selsaren.vector.array.impl.ArrayLongVector;
import com.selsaren.vector.array.impl.ArrayObjectVector;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class VectorsTest {

	@Test
	void normsAndContentTypes() {
		// 3 * 3 + 4 * 4 = 25.
		assertEquals(25d, Vectors.squaredEuclideanNorm(new ArrayIntegerVector(new int[] { 3, 4 })));
		// Each component squared is 2^104, so the sum is 2^105, a power of two a double holds
		// exactly.
		assertEquals(2d * (1L << 52) * (1L << 52),
				Vectors.squaredEuclideanNorm(new ArrayLongVector(new long[] { 1L << 52, 1L << 52 })));
		assertEquals(0.25d, Vectors.squaredEuclideanNorm(new ArrayFloatVector(new float[] { 0.5f })));
		// A vector of objects has no numeric norm and is refused.
		assertThrows(IllegalArgumentException.class,
				() -> Vectors.squaredEuclideanNorm(new ArrayObjectVector(new Object[] { 1 })));

		assertEquals(Types.TYPE_STRING, Vectors.getComponentTypeFromContentType(144));
		final Exception e = assertThrows(IllegalArgumentException.class,
				() -> Vectors.getComponentTypeFromContentType(16));
		// The message repeats the content type number it could not map.
		assertEquals("Illegal content type unknown(16) (16)", e.getMessage());
		assertEquals(Vectors.getDefaultAllocationSettings(96),
				VectorsAllocationSettings.create(Vectors.DEFAULT_BLOCK_SIZE, ExtendedContentType.DOUBLE_ARRAY));
		assertEquals(Chunks.DEFAULT_CHUNK_SIZE, Vectors.DEFAULT_BLOCK_SIZE);
		assertEquals(0.5d, Vectors.GARBAGE_COLLECTION_FACTOR);
	}

	/** Loads a fresh Vectors, reading the JVM properties given, and returns the value of a static field. */
	private static Object freshVectors(final String key, final String value, final String field) throws Exception {
		// The location of the compiled Vectors class, used as the only source of the fresh class
		// loader.
		final java.net.URL classes = Vectors.class.getProtectionDomain().getCodeSource().getLocation();
		// Set before the class loads, since the static fields read it during initialization.
		System.setProperty(key, value);
		// With the platform loader as parent, Vectors is loaded again from the location above
		// rather than reused, so its static initializer runs once more.
		try (java.net.URLClassLoader loader = new java.net.URLClassLoader(new java.net.URL[] { classes },
				ClassLoader.getPlatformClassLoader())) {
			// Initializing on load runs the static initializer, which reads the property just set.
			return Class.forName(Vectors.class.getName(), true, loader).getField(field).get(null);
		} finally {
			// Cleared even on failure so that later loads and other tests see the default.
			System.clearProperty(key);
		}
	}

	@Test
	void propertiesAreReadWhenVectorsLoads() throws Exception {
		assertEquals(64, freshVectors("ixdaro.defaultBlockSize", "64", "DEFAULT_BLOCK_SIZE"));
		// With no block size set, the chunk size property gives the block size.
		assertEquals(256, freshVectors("ixdaro.defaultChunkSize", "256", "DEFAULT_BLOCK_SIZE"));
		// 0.26 yields a factor of 0.25.
		assertEquals(0.25d, freshVectors("ixdaro.garbageCollectionFactor", "0.26", "GARBAGE_COLLECTION_FACTOR"));
		assertEquals(3, freshVectors("ixdaro.vectorAllocatorPoolSize", "3", "VECTOR_ALLOCATOR_POOL_SIZE"));
		assertEquals(9, freshVectors("ixdaro.swapDirectoryMaxNumFiles", "9", "SWAP_DIRECTORY_MAX_NUM_FILES"));
		// An out-of-range factor fails the static initializer, which surfaces as
		// ExceptionInInitializerError.
		assertThrows(ExceptionInInitializerError.class,
				() -> freshVectors("ixdaro.garbageCollectionFactor", "1.5", "GARBAGE_COLLECTION_FACTOR"));
	}

	@Test
	void namedThreadsKeepTheirAllocatorAndGiveItBackToThePool() throws Exception {
		final IAllocationSettings settings = Vectors.getDefaultAllocationSettings(48);
		final Object[] seen = new Object[3];
		final Runnable first = () -> {
			// On a named thread the allocator given out is a thread-local wrapper around a pooled
			// allocator.
			final var allocator = (AChunkAllocator.ThreadLocalVectorAllocator) Chunks.allocator()
					.getVectorAllocator(settings);
			seen[0] = allocator.getUnderlyingAllocator();
			// A second request on the same thread returns the same wrapper.
			seen[1] = Chunks.allocator().getVectorAllocator(settings) == allocator ? allocator : null;
			// Release hands the underlying allocator back to the pool.
			allocator.release();
		};
		final Runnable second = () -> seen[2] = ((AChunkAllocator.ThreadLocalVectorAllocator) Chunks.allocator()
				.getVectorAllocator(settings)).getUnderlyingAllocator();
		for (final Runnable r : new Runnable[] { first, second }) {
			final Thread t = new NamedThread(r, "named", 0);
			t.start();
			// Joining runs the threads one after the other, so the second takes what the first
			// released and its writes to seen are visible here.
			t.join();
		}
		// The second thread got the allocator the first one gave back.
		assertEquals(seen[0], seen[2]);
		assertEquals(ArrayIntegerVector.class, ((IVectorAllocator) seen[0]).allocateNewVector(2).getClass());
		assertNotNull(seen[1]);
	}

	@Test
	void swappedVectorsLiveInFilesOfTheSwapDirectory() throws Exception {
		final Path dir = Files.createTempDirectory("swap");
		// Only the swap directory and the component type are overridden; the other settings keep
		// their interface defaults.
		final IAllocationSettings settings = new IAllocationSettings() {
			@Override
			public String getSwapDirectory() {
				return dir.toString();
			}

			@Override
			public int getComponentType() {
				return Types.TYPE_LONG;
			}
		};
		final IVectorAllocator allocator = Chunks.allocator().getVectorAllocator(settings);
		// The same settings give back an equal allocator.
		assertEquals(allocator, Chunks.allocator().getVectorAllocator(settings));
		final IVector copy = allocator.copy(new ArrayLongVector(new long[] { 7, 8 }));
		assertEquals(8L, copy.toRandomAccessVector().readLong(1));
		// Reallocation keeps the vector's contents, as the next read shows.
		allocator.reallocateVector(copy);
		assertEquals(7L, copy.toRandomAccessVector().read(0));
		try (var files = Files.list(dir)) {
			// Two files hold the swapped vectors in the directory.
			assertEquals(2, files.count());
		}
		allocator.release();
		try (var files = Files.list(dir)) {
			// Release deletes the swap files.
			assertEquals(0, files.count());
		}
		// The transient allocator gives out a different allocator for the same settings.
		assertNotSame(allocator, Chunks.transientAllocator().getVectorAllocator(settings));
	}
}
