/*
 * Allocates vectors backed by memory-mapped temporary files in the swap directory of the settings,
 * one file per vector. A counter per directory, shared by all allocators, caps how many such files
 * exist. newBuffer is the single path that takes a slot in that count, creates the file, records
 * it in this allocator's files and maps it; allocate, reallocate and copy all use it. release
 * deletes the recorded files and returns their slots. Subclasses fix the component size and how
 * one component is written and boxed.
 */
package com.selsaren.vector.buffer.impl;

import com.selsaren.chunk.IAllocationSettings;
import com.selsaren.vector.IRandomAccessVector;
import com.selsaren.vector.IVector;
import com.selsaren.vector.IVectorAllocator;
import com.selsaren.vector.impl.Vectors;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Allocator of vectors whose content is kept in files of the swap directory of its settings, one file per vector,
 * at most {@link Vectors#SWAP_DIRECTORY_MAX_NUM_FILES} files per directory. The files are deleted when the allocator
 * is released.
 */
public abstract class ASwappedVectorAllocator implements IVectorAllocator {

	/** Number of live files per swap directory. */
	protected static final Map<Path, AtomicInteger> FILE_COUNTS = new ConcurrentHashMap<>();

	protected final IAllocationSettings allocationSettings;
	protected final Path directory;
	/**
	 * Serves as a concurrent set of this allocator's files; only the keys matter.
	 */
	protected final Map<Path, Boolean> files = new ConcurrentHashMap<>();

	protected ASwappedVectorAllocator(final IAllocationSettings allocationSettings) {
		this.allocationSettings = allocationSettings;
		// Allocators on the same path share one counter in FILE_COUNTS, because it is keyed by
		// this path.
		this.directory = Paths.get(allocationSettings.getSwapDirectory());
	}

	/** @return the number of bytes of a component */
	protected abstract int componentSize();

	@Override
	public IVector allocateNewVector(final int numElements) {
		return new SwappedVector(newBuffer(numElements), numElements);
	}

	protected ByteBuffer newBuffer(final int numElements) {
		// The count is incremented first and undone if it exceeds the cap, so concurrent callers
		// cannot both pass a check and overshoot. With a cap of N and N files live, the next call
		// reaches N + 1, decrements back to N and throws.
		final AtomicInteger count = FILE_COUNTS.computeIfAbsent(directory, d -> new AtomicInteger());
		if (count.incrementAndGet() > Vectors.SWAP_DIRECTORY_MAX_NUM_FILES) {
			count.decrementAndGet();
			throw new IllegalStateException("The swap directory " + directory + " already holds "
					+ Vectors.SWAP_DIRECTORY_MAX_NUM_FILES + " files");
		}
		try {
			Files.createDirectories(directory);
			final Path file = Files.createTempFile(directory, "vector", ".swap");
			files.put(file, Boolean.TRUE);
			try (FileChannel channel = FileChannel.open(file, StandardOpenOption.READ, StandardOpenOption.WRITE)) {
				// The long cast keeps the byte count out of int arithmetic. Closing the channel at
				// the end of this block leaves the mapping usable, and mapping READ_WRITE beyond
				// the empty file's end grows the file to the requested size.
				return channel.map(FileChannel.MapMode.READ_WRITE, 0, (long) numElements * componentSize());
			}
		} catch (IOException e) {
			// Returns the slot taken above when creating or mapping the file fails.
			count.decrementAndGet();
			throw new UncheckedIOException(e);
		}
	}

	@Override
	public void reallocateVector(final IVector vector) {
		final SwappedVector v = (SwappedVector) vector;
		final ByteBuffer buffer = newBuffer(v.size);
		// duplicate().clear() exposes the old buffer from 0 to its capacity without moving the old
		// buffer's own position. Both buffers are sized from v.size, so the content fits exactly.
		// The old file stays recorded until release.
		buffer.put(v.buffer.duplicate().clear());
		v.buffer = buffer;
	}

	@Override
	public IVector copy(final IVector vector) {
		final IRandomAccessVector source = vector.toRandomAccessVector();
		final ByteBuffer buffer = newBuffer(source.size());
		// put writes relatively, so each call advances the new buffer's position and components
		// land in index order.
		for (int i = 0; i < source.size(); ++i) {
			put(buffer, source, i);
		}
		return new SwappedVector(buffer, source.size());
	}

	/** Appends the component of the source at the index to the buffer. */
	protected abstract void put(ByteBuffer buffer, IRandomAccessVector source, int index);

	/** @return the boxed component at the index */
	protected abstract Object get(ByteBuffer buffer, int index);

	@Override
	public IAllocationSettings getAllocationSettings() {
		return allocationSettings;
	}

	@Override
	public void release() {
		for (final Path file : files.keySet()) {
			try {
				Files.deleteIfExists(file);
				// Each file deleted here gives its slot back to the shared count for this
				// directory.
				FILE_COUNTS.get(directory).decrementAndGet();
			} catch (IOException e) {
				// A failed delete ends release here, before files is cleared, so the remaining
				// entries stay recorded.
				throw new UncheckedIOException(e);
			}
		}
		files.clear();
	}

	/** A vector read from a mapped file. */
	protected class SwappedVector implements IRandomAccessVector {
		protected ByteBuffer buffer;
		protected final int size;

		protected SwappedVector(final ByteBuffer buffer, final int size) {
			this.buffer = buffer;
			this.size = size;
		}

		@Override
		public int size() {
			return size;
		}

		@Override
		public int getComponentType() {
			return allocationSettings.getComponentType();
		}

		@Override
		public IRandomAccessVector toRandomAccessVector() {
			return this;
		}

		@Override
		public Object read(final int index) {
			// Boxing is left to the subclass's get, which reads at its own component width.
			return get(buffer, index);
		}

		@Override
		public int readInt(final int index) {
			// Typed reads address the buffer absolutely, at index times the width of the read
			// type. For example, readDouble(3) reads bytes 24 to 31, and the position advanced by
			// put is not touched.
			return buffer.getInt(index * Integer.BYTES);
		}

		@Override
		public long readLong(final int index) {
			return buffer.getLong(index * Long.BYTES);
		}

		@Override
		public float readFloat(final int index) {
			return buffer.getFloat(index * Float.BYTES);
		}

		@Override
		public double readDouble(final int index) {
			return buffer.getDouble(index * Double.BYTES);
		}
	}

	/** Swapped vectors of ints. */
	public static class SwappedIntegerVectorAllocator extends ASwappedVectorAllocator {
		public SwappedIntegerVectorAllocator(final IAllocationSettings allocationSettings) {
			super(allocationSettings);
		}

		@Override
		protected int componentSize() {
			// Each int takes 4 bytes, so a vector of n ints maps 4n bytes.
			return Integer.BYTES;
		}

		@Override
		protected void put(final ByteBuffer buffer, final IRandomAccessVector source, final int index) {
			buffer.putInt(source.readInt(index));
		}

		@Override
		protected Object get(final ByteBuffer buffer, final int index) {
			return buffer.getInt(index * Integer.BYTES);
		}
	}

	/** Swapped vectors of longs. */
	public static class SwappedLongVectorAllocator extends ASwappedVectorAllocator {
		public SwappedLongVectorAllocator(final IAllocationSettings allocationSettings) {
			super(allocationSettings);
		}

		@Override
		protected int componentSize() {
			return Long.BYTES;
		}

		@Override
		protected void put(final ByteBuffer buffer, final IRandomAccessVector source, final int index) {
			buffer.putLong(source.readLong(index));
		}

		@Override
		protected Object get(final ByteBuffer buffer, final int index) {
			return buffer.getLong(index * Long.BYTES);
		}
	}

	/** Swapped vectors of floats. */
	public static class SwappedFloatVectorAllocator extends ASwappedVectorAllocator {
		public SwappedFloatVectorAllocator(final IAllocationSettings allocationSettings) {
			super(allocationSettings);
		}

		@Override
		protected int componentSize() {
			return Float.BYTES;
		}

		@Override
		protected void put(final ByteBuffer buffer, final IRandomAccessVector source, final int index) {
			buffer.putFloat(source.readFloat(index));
		}

		@Override
		protected Object get(final ByteBuffer buffer, final int index) {
			return buffer.getFloat(index * Float.BYTES);
		}
	}

	/** Swapped vectors of doubles. */
	public static class SwappedDoubleVectorAllocator extends ASwappedVectorAllocator {
		public SwappedDoubleVectorAllocator(final IAllocationSettings allocationSettings) {
			super(allocationSettings);
		}

		@Override
		protected int componentSize() {
			return Double.BYTES;
		}

		@Override
		protected void put(final ByteBuffer buffer, final IRandomAccessVector source, final int index) {
			buffer.putDouble(source.readDouble(index));
		}

		@Override
		protected Object get(final ByteBuffer buffer, final int index) {
			return buffer.getDouble(index * Double.BYTES);
		}
	}
}
