package com.selsaren.store.impl;

import com.selsaren.chunk.IAllocationSettings;
import com.selsaren.chunk.IArrayReader;
import com.selsaren.chunk.IChunk;
import com.selsaren.chunk.IChunkComposite;
import com.selsaren.chunk.impl.Chunks;
import com.selsaren.column.IColumn;
import com.selsaren.serialization.SerializableFunction;
import com.selsaren.store.IChunkFactory;
import com.selsaren.store.TypeValues;
import com.selsaren.store.Types;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Arrays;
import java.util.function.IntPredicate;
import java.util.stream.IntStream;

/**
 * A store of columns split into chunks of rows: the chunk set of index {@code i} holds one chunk per
 * column for the rows {@code [i * chunkSize, (i + 1) * chunkSize)}.
 */
public abstract class AColumnStore implements Externalizable {

	private static final long serialVersionUID = 1L;

	/** {@code true} if the chunks only live in heap memory. */
	protected boolean isTransient;
	/** Log2 of the chunk size. */
	protected int chunkOrder;
	/** Chunk size - 1: the position of a row in its chunk is {@code row & chunkMask}. */
	protected int chunkMask;
	/** The chunk sets, by chunk index. */
	protected ChunkSet[] chunks = new ChunkSet[0];
	/** The chunk count last set by {@link #unsafeSetChunkCount(int)}. */
	private int chunkCount;

	/** Constructor for serialization only. */
	protected AColumnStore() {}

	/**
	 * @param chunkSize the number of rows of a chunk, a power of two
	 * @param isTransient true if the chunks only live in heap memory
	 */
	protected AColumnStore(final int chunkSize, final boolean isTransient) {
		this.chunkOrder = Integer.numberOfTrailingZeros(chunkSize);
		this.chunkMask = chunkSize - 1;
		this.isTransient = isTransient;
	}

	public int getChunkSize() {
		return 1 << this.chunkOrder;
	}

	/** @return the number of rows of the allocated chunks */
	public int capacity() {
		return this.chunks.length << this.chunkOrder;
	}

	/** Allocates the chunk sets needed to hold the given number of rows. */
	public void ensureCapacity(final int capacity) {
		final int numChunks = Math.max(this.chunks.length, (capacity + this.chunkMask) >>> this.chunkOrder);
		// The chunks may have been set outside of this method.
		if (numChunks != this.chunkCount) {
			unsafeSetChunkCount(numChunks);
			for (int c = 0; c < numChunks; c++) {
				if (this.chunks[c] == null) {
					this.chunks[c] = allocateChunkSet();
				}
			}
		}
	}

	/** Resets every value of the chunks, which are kept. */
	public void clear() {
		for (final ChunkSet chunkSet : this.chunks) {
			chunkSet.reset();
		}
	}

	/** Resizes the chunk set array, without allocating any chunk set. */
	protected void unsafeSetChunkCount(final int numChunks) {
		this.chunks = Arrays.copyOf(this.chunks, numChunks);
		this.chunkCount = numChunks;
	}

	/** @return the number of columns */
	public abstract int getColumnCount();

	/** @return a new chunk set, with a chunk per column */
	protected abstract ChunkSet allocateChunkSet();

	/** @return the factories of the chunks of the columns */
	protected abstract IChunkFactory<?>[] createChunkFactories();

	/** @return whether a row of the chunk is free */
	protected abstract IntPredicate freeRowPredicate(int chunkId);

	/** @return the action to run when the chunk is destroyed */
	protected abstract Runnable onDestroyCallback(int chunkId);

	/** @return a view on a column of the chunk sets */
	protected ColumnView<?> wrapColumn(final int column, final IAllocationSettings allocationSettings) {
		return new ColumnView<>(this, column, allocationSettings);
	}

	/**
	 * @return a view on a column of aggregation buffers, which reads the value the terminate function
	 *         gives for the buffer
	 */
	protected ColumnView<?> wrapCompositeColumn(final int column,
			final IAllocationSettings allocationSettings,
			final SerializableFunction<IArrayReader, ?> terminate,
			final int[] bufferTypes) {
		return new CompositeColumnView<>(this, column, allocationSettings, terminate);
	}

	/**
	 * @param bufferTypes the types of the values of a buffer
	 * @return a buffer holding the default value of each type
	 */
	public static IArrayReader createDefaultValues(final int[] bufferTypes) {
		final IChunk<?> values = Chunks.transientAllocator().allocateChunkObject(bufferTypes.length);
		for (int i = 0; i < bufferTypes.length; i++) {
			values.write(i, defaultValue(bufferTypes[i]));
		}
		return values;
	}

	/** @return the default value of a type: null if nullable */
	static Object defaultValue(final int type) {
		return Types.isNullable(type) ? null : TypeValues.getGlobalDefaultValue(type);
	}

	@Override
	public void writeExternal(final ObjectOutput out) throws IOException {
		writeExternal(out, IntStream.range(0, getColumnCount()).toArray());
	}

	/** Writes only the selected columns, in that order. */
	public void writeExternal(final ObjectOutput out, final int[] selectedColumns) throws IOException {
		out.writeInt(this.chunkOrder);
		out.writeInt(this.chunks.length);
		out.writeInt(selectedColumns.length);
		for (final ChunkSet chunkSet : this.chunks) {
			for (final int column : selectedColumns) {
				final IChunk<?> chunk = chunkSet.getColumn(column);
				out.writeInt(chunk.getBindingType());
				for (int p = 0; p <= this.chunkMask; p++) {
					out.writeObject(chunk.read(p));
				}
			}
		}
	}

	/** Reads the chunks back into transient chunks of their data type, until {@link #recreateChunks()}. */
	@Override
	public void readExternal(final ObjectInput in) throws IOException, ClassNotFoundException {
		this.chunkOrder = in.readInt();
		this.chunkMask = (1 << this.chunkOrder) - 1;
		final int numChunks = in.readInt();
		final int numColumns = in.readInt();
		unsafeSetChunkCount(numChunks);
		for (int c = 0; c < numChunks; c++) {
			final IChunk<?>[] chunks = new IChunk<?>[numColumns];
			for (int col = 0; col < numColumns; col++) {
				chunks[col] = Chunks.transientAllocator().allocateChunk(in.readInt(), getChunkSize());
				for (int p = 0; p <= this.chunkMask; p++) {
					chunks[col].write(p, in.readObject());
				}
			}
			this.chunks[c] = new ChunkSet(null, chunks, getChunkSize());
		}
	}

	/**
	 * Re-creates the chunks read back through the chunk factories of their columns, with their values: called once the
	 * state that the factories need is read.
	 */
	protected void recreateChunks() {
		final IChunkFactory<?>[] factories = createChunkFactories();
		for (int c = 0; c < this.chunks.length; c++) {
			final ChunkSet read = this.chunks[c];
			this.chunks[c] = new ChunkSet(factories, getChunkSize(), factories.length);
			for (int col = 0; col < factories.length; col++) {
				for (int p = 0; p <= this.chunkMask; p++) {
					this.chunks[c].getColumn(col).write(p, read.getColumn(col).read(p));
				}
			}
		}
	}

	/**
	 * A view on a column of the chunk sets of a store. The chunk is looked up at each call.
	 *
	 * @param <K> the type of the values
	 */
	public static class ColumnView<K> implements IColumn<K> {

		protected final AColumnStore store;
		protected final int column;
		protected final IAllocationSettings allocationSettings;

		public ColumnView(final AColumnStore store, final int column, final IAllocationSettings allocationSettings) {
			this.store = store;
			this.column = column;
			this.allocationSettings = allocationSettings;
		}

		public IAllocationSettings getAllocationSettings() {
			return this.allocationSettings;
		}

		/** @return the chunk holding the row */
		@SuppressWarnings("unchecked")
		protected IChunk<K> chunk(final int row) {
			return (IChunk<K>) this.store.chunks[row >>> this.store.chunkOrder].getColumn(this.column);
		}

		protected int position(final int row) {
			return row & this.store.chunkMask;
		}

		@Override
		public boolean isNull(final int row) {
			return chunk(row).isNull(position(row));
		}

		@Override
		public K read(final int row) {
			return chunk(row).read(position(row));
		}

		@Override
		public boolean readBoolean(final int row) {
			return chunk(row).readBoolean(position(row));
		}

		@Override
		public int readInt(final int row) {
			return chunk(row).readInt(position(row));
		}

		@Override
		public long readLong(final int row) {
			return chunk(row).readLong(position(row));
		}

		@Override
		public double readDouble(final int row) {
			return chunk(row).readDouble(position(row));
		}

		@Override
		public float readFloat(final int row) {
			return chunk(row).readFloat(position(row));
		}

		@Override
		public void write(final int row, final Object value) {
			chunk(row).write(position(row), value);
		}

		@Override
		public void writeBoolean(final int row, final boolean value) {
			chunk(row).writeBoolean(position(row), value);
		}

		@Override
		public void writeInt(final int row, final int value) {
			chunk(row).writeInt(position(row), value);
		}

		@Override
		public void writeLong(final int row, final long value) {
			chunk(row).writeLong(position(row), value);
		}

		@Override
		public void writeDouble(final int row, final double value) {
			chunk(row).writeDouble(position(row), value);
		}

		@Override
		public void writeFloat(final int row, final float value) {
			chunk(row).writeFloat(position(row), value);
		}
	}

	/**
	 * A view on a column of aggregation buffers: a read gives the value the terminate function computes
	 * from the buffer, a write copies a buffer.
	 */
	@SuppressWarnings("unchecked")
	protected static class CompositeColumnView<K> extends ColumnView<K> {

		protected final SerializableFunction<IArrayReader, ?> terminate;

		protected CompositeColumnView(final AColumnStore store,
				final int column,
				final IAllocationSettings allocationSettings,
				final SerializableFunction<IArrayReader, ?> terminate) {
			super(store, column, allocationSettings);
			this.terminate = terminate;
		}

		@Override
		public K read(final int row) {
			final IArrayReader buffer = (IArrayReader) chunk(row).read(position(row));
			return buffer == null ? null : (K) this.terminate.apply(buffer);
		}

		@Override
		public boolean isNull(final int row) {
			return read(row) == null;
		}

		@Override
		public boolean readBoolean(final int row) {
			return (Boolean) read(row);
		}

		@Override
		public int readInt(final int row) {
			return (Integer) read(row);
		}

		@Override
		public long readLong(final int row) {
			return (Long) read(row);
		}

		@Override
		public double readDouble(final int row) {
			return (Double) read(row);
		}

		@Override
		public float readFloat(final int row) {
			return (Float) read(row);
		}

		@Override
		public void write(final int row, final Object value) {
			((IChunkComposite) chunk(row)).copy(position(row), (IArrayReader) value);
		}
	}
}
