/*
 * Stores column values in fixed-size chunks, each allocated on demand through a cached chunk
 * factory that allocates chunks of the column's data type. The data type also decides the default
 * allocation settings, which exist only for array types, and which typed array cursor
 * createArrayCursor returns. Decorated reads use the row's readable chunk and decorated writes its
 * writable chunk. Beyond the super state only the data type is serialized, and readExternal
 * derives the settings from it again, so settings passed to a constructor are not restored.
 */
package com.ixdaro.column.impl;

import com.ixdaro.chunks.cells.IArrayCursor;
import com.ixdaro.chunks.cells.impl.BooleanArrayCursor;
import com.ixdaro.chunks.cells.impl.DoubleArrayCursor;
import com.ixdaro.chunks.cells.impl.FloatArrayCursor;
import com.ixdaro.chunks.cells.impl.IntegerArrayCursor;
import com.ixdaro.chunks.cells.impl.LongArrayCursor;
import com.ixdaro.chunks.cells.impl.ObjectArrayCursor;
import com.selsaren.chunk.IAllocationSettings;
import com.selsaren.chunk.IChunk;
import com.selsaren.chunk.IDecoratedArray;
import com.selsaren.chunk.IVectorArrayWriter;
import com.selsaren.column.impl.AChunkedColumn;
import com.selsaren.store.ExtendedContentType;
import com.selsaren.store.IChunkFactory;
import com.selsaren.store.Types;
import com.selsaren.store.impl.ChunkFactory;
import com.selsaren.util.impl.QfsArrays;
import com.selsaren.vector.impl.Vectors;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * Chunked column implementation.
 * Basic features expecting the chunks to support {@link IChunk}.
 * To extend this behavior supply alternate chunk must implement the interface required for the feature.
 *
 * @see ChunkFactory
 */
public class ChunkedColumn<K> extends AChunkedColumn<K, IChunk<K>> implements IVectorArrayWriter,
		IDecoratedArray<Object, K> {

	/** Default empty array. */
	protected static final IChunk<?>[] EMPTY_CHUNKS = new IChunk<?>[0];
	/** Column data type. */
	protected int dataType;
	/** Allocation settings for vector based chunks. */
	protected transient IAllocationSettings allocationSettings;
	/** Chunk factory. */
	protected transient IChunkFactory<K> chunkFactory;

	/** Required for deserialization. */
	public ChunkedColumn() {
		// Do nothing
	}

	public ChunkedColumn(final int dataType,
			final int chunkSize,
			final boolean isTransient,
			final IAllocationSettings allocationSettings) {
		super(chunkSize, isTransient);
		this.dataType = dataType;
		// A null argument falls back to the type-based default, which is itself null for a type
		// that is not an array.
		this.allocationSettings = allocationSettings == null ? toSettings(dataType) : allocationSettings;
	}

	/**
	 * @param dataType the data type for the column
	 * @return the allocation settings for the given type, if it's an array
	 */
	private static IAllocationSettings toSettings(final int dataType) {
		// Types that are not arrays need no vector allocation settings.
		if (!Types.isArray(dataType)) {
			return null;
		}
		return Vectors.getDefaultAllocationSettings(Types.getContentType(dataType));
	}

	public ChunkedColumn(final int chunkSize, final boolean isTransient,
			final IAllocationSettings allocationSettings) {
		// With no data type given, the column holds plain objects.
		this(Types.TYPE_OBJECT, chunkSize, isTransient, allocationSettings);
	}

	/**
	 * @return the Chunk factory used to create chunk instances
	 */
	protected IChunkFactory<K> getOrCreateChunkFactory() {
		// Created on first use and cached; being transient, it is null after deserialization and
		// is rebuilt then with the settings readExternal derived. The lambda reads the dataType
		// field each time it allocates a chunk.
		if (chunkFactory == null) {
			chunkFactory = new ChunkFactory<>(isTransient,
					allocationSettings,
					(allocator, settings, size) -> allocator
						.allocateChunk(dataType,
								size,
								settings));
		}
		return chunkFactory;
	}

	@Override
	protected IChunk<K> allocateChunk() {
		// Every chunk is allocated with the column's chunk size as its capacity.
		return getOrCreateChunkFactory().createChunk(getChunkSize());
	}

	@Override
	protected IChunk<K>[] createChunkArray(final int numChunks) {
		// Java cannot create a generic array directly, so QfsArrays builds one typed by the IChunk
		// class.
		return QfsArrays.<IChunk<K>>genericArray(IChunk.class, numChunks);
	}

	@Override
	protected IChunk<K>[] getEmptyChunkArray() {
		// Don't allocate an empty array for every column created
		return (IChunk<K>[]) EMPTY_CHUNKS;
	}

	@Override
	public Object getDecoratedValue(final int row) {
		// The cast throws ClassCastException if the chunk does not implement IDecoratedArray.
		@SuppressWarnings("unchecked")
		IDecoratedArray<Object, ?> chunk =
				(IDecoratedArray<Object, ?>) getReadableChunk(chunkId(row));
		return chunk.getDecoratedValue(chunkPosition(row));
	}

	@Override
	public void setDecoratedValue(final int row, final Object value) {
		@SuppressWarnings("unchecked")
		IDecoratedArray<Object, ?> chunk =
				(IDecoratedArray<Object, ?>) getWritableChunk(chunkId(row));
		chunk.setDecoratedValue(chunkPosition(row), value);
	}

	@Override
	public boolean isTransient() {
		return isTransient;
	}

	@Override
	public IAllocationSettings getAllocationSettings() {
		return allocationSettings;
	}

	/* --- SERDE --- */
	@Override
	public void writeExternal(final ObjectOutput out) throws IOException {
		// The data type follows the super state; readExternal reads in the same order.
		super.writeExternal(out);
		out.writeInt(dataType);
	}

	@Override
	public void readExternal(final ObjectInput in) throws IOException, ClassNotFoundException {
		super.readExternal(in);
		this.dataType = in.readInt();
		// Settings are recomputed from the type, not read from the stream.
		this.allocationSettings = toSettings(dataType);
	}

	@Override
	public IArrayCursor createArrayCursor() {
		// Each primitive content type gets its matching typed cursor, and every other type falls
		// through to the object cursor below.
		switch (ExtendedContentType.fromType(dataType)) {
			case INTEGER:
				return new IntegerArrayCursor(this);
			case LONG:
				return new LongArrayCursor(this);
			case FLOAT:
				return new FloatArrayCursor(this);
			case DOUBLE:
				return new DoubleArrayCursor(this);
			case BOOLEAN:
				return new BooleanArrayCursor(this);
			default:
				break;
		}
		return new ObjectArrayCursor(this);
	}
}
