package com.selsaren.chunk.impl;

import com.ixdaro.annotations.InternalApi;
import com.ixdaro.util.cells.IReadableCell;
import com.ixdaro.util.cells.IWritableCell;
import com.selsaren.bitmap.IBitmap;
import com.selsaren.bitmap.IIntIterator;
import com.selsaren.chunk.ICanCollectVectors;
import com.selsaren.chunk.IChunk;
import com.selsaren.chunk.IChunkLong;
import com.selsaren.chunk.IRowMapping;
import com.selsaren.chunk.IWritableTable;
import com.selsaren.memory.impl.ActiveCollector;
import com.selsaren.monitoring.statistic.memory.IMemoryStatistic;
import com.selsaren.monitoring.statistic.memory.impl.ChunkStatistic;
import com.selsaren.store.IChunkFactory;

import java.util.Arrays;
import java.util.Set;
import java.util.function.IntPredicate;

/**
 * Decorator for {@link IChunk} which maps the positions passed into the {@link IChunk#read(int)} methods.
 *
 * @param <K> type of values stored in this chunk
 * @param <ChunkTypeT> type of the underlying chunk being wrapped
 */
@InternalApi(since = "6.0.8")
public class SparseChunk<K, ChunkTypeT extends IChunk<K>> implements ICanCollectVectors<K> {

	/** Identifier of this chunk */
	protected final long chunkId;
	/** The underlying chunk holding the data */
	protected final ChunkTypeT underlying;
	/** Mapping between reading position in the chunk to its data representation */
	protected final IRowMapping mapping;

	/**
	 * Constructor.
	 *
	 * @param underlying the underlying chunk whose data is exposed
	 * @param mapping the mapping to use on the reading positions of this chunk
	 */
	public SparseChunk(final ChunkTypeT underlying, final IRowMapping mapping) {
		// The wrapped chunk must not itself be a SparseChunk (checked only when assertions are
		// on), so each position goes through exactly one mapping before reaching real storage.
		assert !(underlying instanceof SparseChunk);
		// Each wrapper draws its own id from the allocator instead of reusing the underlying
		// chunk's id, so its memory statistic is reported under a separate chunkId.
		this.chunkId = Chunks.allocator().createChunkId();
		this.underlying = underlying;
		this.mapping = mapping;
	}

	@Override
	public long getChunkId() {
		return this.chunkId;
	}

	/**
	 * @return the underlying chunk of this sparse chunk
	 */
	public ChunkTypeT getUnderlying() {
		return this.underlying;
	}

	@Override
	public int getBindingType() {
		return this.underlying.getBindingType();
	}

	@Override
	public boolean isNull(final int position) {
		// Every position-based call translates the position through the mapping before passing it
		// on; the underlying chunk never receives a position of this chunk as is.
		return this.underlying.isNull(this.mapping.get(position));
	}

	@Override
	public int capacity() {
		// Capacity is that of the underlying chunk, not the number of positions the mapping
		// exposes.
		return this.underlying.capacity();
	}

	@Override
	public K read(final int position) {
		return this.underlying.read(this.mapping.get(position));
	}

	@Override
	public void copyInto(final int row, final IWritableCell cell) {
		this.underlying.copyInto(this.mapping.get(row), cell);
	}

	@Override
	public void transfer(
			final IWritableTable destination,
			final int destinationColumn,
			final int[] rowsMapping,
			final int numRows) {
		final int[] compositeRowsMapping = createCompositeRowsMapping(rowsMapping, numRows);
		this.underlying.transfer(destination, destinationColumn, compositeRowsMapping, numRows);
	}

	/**
	 * Creates a new rows mapping by composing the given {@code rowsMapping} with this sparse chunk's
	 * {@link SparseChunk#mapping}.
	 *
	 * @see IChunk#transfer(IWritableTable, int, int[], int)
	 * @param rowsMapping filter receiving row position as an input
	 * @param numRows number of rows concerned by the transfer.
	 * @return a new rows mapping by composing the given {@code rowsMapping} with this sparse chunk's
	 *         {@link SparseChunk#mapping}.
	 */
	protected int[] createCompositeRowsMapping(final int[] rowsMapping, final int numRows) {
		final int[] compositeRowsMapping = new int[rowsMapping.length];
		// rowsMapping holds numRows pairs, so the loop walks 2 * numRows entries. Only even
		// entries go through the mapping; odd entries are copied unchanged. Example: rowsMapping
		// {3, 0, 7, 1} with mapping 3 -> 10 and 7 -> 2 gives {10, 0, 2, 1}. Entries past 2 *
		// numRows stay 0 in the copy.
		for (int i = 0; i < 2 * numRows; i += 2) {
			compositeRowsMapping[i] = this.mapping.get(rowsMapping[i]);
			compositeRowsMapping[i + 1] = rowsMapping[i + 1];
			// When assertions are on, a negative mapped position fails here, and the message
			// prints both the input pairs and the mapping.
			assert compositeRowsMapping[i] >= 0
					: Arrays.toString(rowsMapping) + " " + this.mapping;
		}
		return compositeRowsMapping;
	}

	@Override
	public boolean canCollectVectors() {
		// collectVectors casts without checking, so callers must see true here before calling it.
		return (this.underlying instanceof ICanCollectVectors)
				&& ((ICanCollectVectors<?>) this.underlying).canCollectVectors();
	}

	@Override
	public void collectVectors(
			final IntPredicate notPredicate,
			final IRowMapping rowMapping,
			final int maxRowId) {

		// Callers must pass no mapping, because this chunk hands its own mapping to the underlying
		// chunk.
		assert rowMapping == null;
		((ICanCollectVectors<?>) this.underlying).collectVectors(
				notPredicate,
				this.mapping,
				maxRowId);

	}

	@Override
	public Runnable destroy() {
		// A plain destroy also releases the mapping. Use destroyer with false to keep the mapping
		// alive.
		return destroyer(this, true);
	}

	/**
	 * Destroys a {@link SparseChunk}.
	 *
	 * @param sparseChunk the chunk in which the data to destroy reside.
	 * @param destroyMapping indicates if the mapping contained in {@code sparseChunk} should be destroyed.
	 * @return the destroying action related to {@code sparseChunk}.
	 */
	public static Runnable destroyer(final SparseChunk<?, ?> sparseChunk, final boolean destroyMapping) {
		// The underlying chunk is always destroyed. The mapping is destroyed only when
		// destroyMapping is true.
		final Runnable destroyUnderlying = sparseChunk.underlying.destroy();
		return destroyMapping ?
				ActiveCollector.merge(destroyUnderlying, sparseChunk.mapping.destroy()) :
					destroyUnderlying;
	}

	@Override
	public Runnable replaceBy(final IChunk<?> replacement) {
		return replacer(this, replacement, true);
	}

	/**
	 * Replaces a {@link SparseChunk} by another one.
	 *
	 * If the replacing chunk is not a {@link SparseChunk}, this method merely calls {@link SparseChunk#destroyer(SparseChunk, boolean)}.
	 *
	 * @param oldChunk the old {@link SparseChunk}
	 * @param newChunk the new {@link SparseChunk}
	 * @param destroyMapping indicates if the old chunk's mapping should be destroyed
	 * @return the replacing action related to {@code oldChunk}.
	 */
	public static Runnable replacer(final SparseChunk<?, ?> oldChunk, final IChunk<?> newChunk, final boolean destroyMapping) {
		// When both chunks are sparse, only the underlying chunks are replaced and the new chunk's
		// mapping is left alone. Otherwise newChunk is not used and the old chunk is simply
		// destroyed.
		if (newChunk instanceof SparseChunk) {
			final Runnable underlyingReplace = oldChunk.underlying.replaceBy(((SparseChunk<?, ?>) newChunk).getUnderlying());
			return destroyMapping ?
					ActiveCollector.merge(underlyingReplace, oldChunk.mapping.destroy()) :
						underlyingReplace;
		} else {
			return destroyer(oldChunk, destroyMapping);
		}
	}

	@Override
	public IMemoryStatistic getMemoryStatistic() {
		// The underlying chunk's statistic is nested as the only child, so its memory is not
		// counted a second time at this level.
		return new ChunkStatistic.Builder().withName("Chunk")
				.withAttribute("chunkId", getChunkId())
				.withChildren(this.underlying.getMemoryStatistic())
				.withCreatorClasses(getClass())
				.build();
	}

	@Override
	public boolean readBoolean(final int position) {
		return this.underlying.readBoolean(this.mapping.get(position));
	}

	@Override
	public int readInt(final int position) {
		return this.underlying.readInt(this.mapping.get(position));
	}

	@Override
	public long readLong(final int position) {
		return this.underlying.readLong(this.mapping.get(position));
	}

	@Override
	public double readDouble(final int position) {
		return this.underlying.readDouble(this.mapping.get(position));
	}

	@Override
	public float readFloat(final int position) {
		return underlying.readFloat(this.mapping.get(position));
	}

	@Override
	public boolean isPrimitive() {
		return this.underlying.isPrimitive();
	}

	@Override
	public boolean isDead() {
		// A sparse chunk never reports itself as dead.
		return false;
	}

	@Override
	public void reset() {
		throw new UnsupportedOperationException("Sparse chunks are read-only.");
	}

	@Override
	public void write(final int position, final Object newValue) {
		// Writes and adds go to the mapped underlying position, so two positions that map to the
		// same underlying row share one value.
		this.underlying.write(this.mapping.get(position), newValue);
	}

	@Override
	public void writeBoolean(final int position, final boolean newValue) {
		this.underlying.writeBoolean(this.mapping.get(position), newValue);
	}

	@Override
	public void writeInt(final int position, final int newValue) {
		this.underlying.writeInt(this.mapping.get(position), newValue);
	}

	@Override
	public void writeLong(final int position, final long newValue) {
		this.underlying.writeLong(this.mapping.get(position), newValue);
	}

	@Override
	public void writeDouble(final int position, final double newValue) {
		this.underlying.writeDouble(this.mapping.get(position), newValue);
	}

	@Override
	public void writeFloat(int position, float newValue) {
		this.underlying.writeFloat(this.mapping.get(position), newValue);
	}

	@Override
	public void writeFromCell(final int row, final IReadableCell cell) {
		this.underlying.writeFromCell(this.mapping.get(row), cell);
	}

	@Override
	public void addLong(final int position, final long value) {
		this.underlying.addLong(this.mapping.get(position), value);
	}

	@Override
	public void addInt(int position, int value) {
		this.underlying.addInt(this.mapping.get(position), value);
	}

	@Override
	public void addDouble(final int position, final double value) {
		this.underlying.addDouble(this.mapping.get(position), value);
	}

	@Override
	public void addFloat(int position, float value) {
		this.underlying.addFloat(this.mapping.get(position), value);
	}

	@Override
	public void findRowsEqualTo(
			final Object value,
			final long epoch,
			final IChunkLong version,
			final int chunkBase,
			final int chunkLimit,
			final IRowMapping mapping,
			final int limit,
			final IBitmap result) {
		// The mapping parameter is ignored in all find methods; this chunk's own mapping is passed
		// on in its place.
		this.underlying.findRowsEqualTo(value, epoch, version, chunkBase, chunkLimit, this.mapping, limit, result);
	}

	@Override
	public void findRowsEqualTo(
			final Object value,
			final int chunkBase,
			final int chunkLimit,
			final IRowMapping mapping,
			final int limit,
			final IBitmap result) {
		this.underlying.findRowsEqualTo(value, chunkBase, chunkLimit, this.mapping, limit, result);
	}

	@Override
	public void findRowsEqualTo(
			final Object value,
			final IIntIterator iterator,
			final int chunkBase,
			final IRowMapping mapping,
			final int limit,
			final IBitmap result) {
		this.underlying.findRowsEqualTo(value, iterator, chunkBase, this.mapping, limit, result);
	}

	@Override
	public void findRowsInTransactionEqualTo(
			final Object value,
			final IChunkLong version,
			final int chunkBase,
			final int chunkLimit,
			final IRowMapping mapping,
			final int limit,
			final IBitmap result) {
		this.underlying.findRowsInTransactionEqualTo(value, version, chunkBase, chunkLimit, this.mapping, limit, result);
	}

	@Override
	public void findRowsInTransactionEqualTo(
			final Object value,
			final IChunkLong version,
			final IBitmap deletions,
			final int chunkBase,
			final int chunkLimit,
			final IRowMapping mapping,
			final int limit,
			final IBitmap result) {
		this.underlying.findRowsInTransactionEqualTo(
				value,
				version,
				deletions,
				chunkBase,
				chunkLimit,
				this.mapping,
				limit,
				result);
	}

	@Override
	public void findRowsInTransactionEqualTo(
			final Object value,
			final IIntIterator iterator,
			final IBitmap deletions,
			final int chunkBase,
			final IRowMapping mapping,
			final int limit,
			final IBitmap result) {
		this.underlying.findRowsInTransactionEqualTo(
				value,
				iterator,
				deletions,
				chunkBase,
				this.mapping,
				limit,
				result);
	}

	@Override
	public void findRowsInSet(
			final Set<Object> objects,
			final long epoch,
			final IChunkLong version,
			final int chunkBase,
			final int chunkLimit,
			final IRowMapping mapping,
			final int limit,
			final IBitmap result) {
		this.underlying.findRowsInSet(objects, epoch, version, chunkBase, chunkLimit, this.mapping, limit, result);
	}

	@Override
	public void findRowsInSet(
			final Set<Object> objects,
			final int chunkBase,
			final int chunkLimit,
			final IRowMapping mapping,
			final int limit,
			final IBitmap result) {
		this.underlying.findRowsInSet(objects, chunkBase, chunkLimit, this.mapping, limit, result);
	}

	@Override
	public void findRowsInSet(
			final Set<Object> values,
			final IIntIterator iterator,
			final int chunkBase,
			final IRowMapping mapping,
			final int limit,
			final IBitmap result) {
		this.underlying.findRowsInSet(values, iterator, chunkBase, this.mapping, limit, result);
	}

	@Override
	public void findRowsInTransactionInSet(
			final Set<Object> values,
			final IChunkLong version,
			final int chunkBase,
			final int chunkLimit,
			final IRowMapping mapping,
			final int limit,
			final IBitmap result) {
		this.underlying.findRowsInTransactionInSet(values, version, chunkBase, chunkLimit, this.mapping, limit, result);
	}

	@Override
	public void findRowsInTransactionInSet(
			final Set<Object> values,
			final IChunkLong version,
			final IBitmap deletions,
			final int chunkBase,
			final int chunkLimit,
			final IRowMapping mapping,
			final int limit,
			final IBitmap result) {
		this.underlying.findRowsInTransactionInSet(
				values,
				version,
				deletions,
				chunkBase,
				chunkLimit,
				this.mapping,
				limit,
				result);
	}

	@Override
	public void findRowsInTransactionInSet(
			final Set<Object> values,
			final IIntIterator iterator,
			final IBitmap deletions,
			final int chunkBase,
			final IRowMapping mapping,
			final int limit,
			final IBitmap result) {
		this.underlying.findRowsInTransactionInSet(values, iterator, deletions, chunkBase, this.mapping, limit, result);
	}

	@Override
	public IChunk<K> compress(
			final IRowMapping mapping,
			final int[] arrayMapping,
			final int newChunkSize,
			final IChunkFactory<K> defaultChunkCreator) {
		// With the identity mapping the chunk returns itself, and arrayMapping and newChunkSize
		// are ignored. Otherwise the result is whatever the underlying chunk's compress returns,
		// built from the composed pairs (arrayMapping.length / 2 of them).
		if (mapping == IdentityRowMapping.INSTANCE) {
			// We return the instance itself.
			return this;
		} else {
			// Compose the given array mapping with this chunk's mapping before compressing the underlying chunk.
			return this.underlying.compress(
					mapping,
					createCompositeRowsMapping(arrayMapping, arrayMapping.length / 2),
					newChunkSize,
					defaultChunkCreator);
		}
	}

	@Override
	public String getChunkType() {
		// For example, an underlying type "X" gives this chunk's own type followed by "[underlying
		// = X]".
		return ICanCollectVectors.super.getChunkType() + "[underlying = " + underlying.getChunkType() + "]";
	}
}
