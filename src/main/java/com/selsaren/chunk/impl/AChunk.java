/*
 * Holds the shared state of a heap chunk: a fresh id from the chunk allocator, a fixed capacity,
 * the binding type and, for nullable chunks, one boolean null flag per position. Subclasses supply
 * readValue and writeValue; read and write wrap them with the null handling, and the typed reads,
 * writes and adds here box or unbox through those two. Every find method funnels into one of two
 * find helpers, which walk the rows, read each value through an IRowMapping, and set the matching
 * bits in the caller's bitmap. Row filters restrict the walk to rows visible at an epoch or
 * written in a transaction. Destroying only marks the chunk dead.
 */
package com.selsaren.chunk.impl;

import com.ixdaro.util.cells.IReadableCell;
import com.ixdaro.util.cells.IWritableCell;
import com.selsaren.bitmap.IBitmap;
import com.selsaren.bitmap.IIntIterator;
import com.selsaren.chunk.IChunk;
import com.selsaren.chunk.IChunkLong;
import com.selsaren.chunk.IRowMapping;
import com.selsaren.chunk.IWritableTable;
import com.selsaren.monitoring.statistic.memory.IMemoryStatistic;
import com.selsaren.monitoring.statistic.memory.impl.ChunkStatistic;
import com.selsaren.store.IChunkFactory;
import com.selsaren.store.Types;

import java.util.Objects;
import java.util.Set;
import java.util.function.IntPredicate;
import java.util.function.Predicate;

/**
 * Base of the heap chunks: the typed reads and writes go through {@link #read(int)} and
 * {@link #write(int, Object)} unless a subclass stores that type itself.
 * <p>
 * Nullable chunks keep a null flag per position.
 *
 * @param <K> type of the values
 */
public abstract class AChunk<K> implements IChunk<K> {

	protected final long chunkId;
	protected final int capacity;
	protected final int bindingType;
	/** Null flags, null for a non-nullable chunk. */
	protected final boolean[] nulls;
	/**
	 * Volatile, so a destroy action run on one thread is seen by isDead on another.
	 */
	protected volatile boolean dead;

	/** @param type the binding type, made nullable if the chunk is */
	protected AChunk(final int capacity, final int type, final boolean nullable) {
		// Each construction takes a new id from the shared allocator, even for chunks that only
		// serve as compression targets.
		this.chunkId = Chunks.allocator().createChunkId();
		this.capacity = capacity;
		// The nullable marker is folded into the binding type, so callers learn nullability from
		// getBindingType without asking for the null array.
		this.bindingType = nullable ? Types.setNullable(type) : type;
		this.nulls = nullable ? new boolean[capacity] : null;
	}

	@Override
	public long getChunkId() {
		return chunkId;
	}

	@Override
	public int getBindingType() {
		return bindingType;
	}

	@Override
	public int capacity() {
		return capacity;
	}

	@Override
	public boolean isNull(final int position) {
		// A non-nullable chunk has no flag array and never reports a null.
		return nulls != null && nulls[position];
	}

	@Override
	public K read(final int position) {
		// The flag is checked first, so whatever value sits behind a null flag is never returned.
		return isNull(position) ? null : readValue(position);
	}

	/** @return the value stored at the position, ignoring its null flag */
	protected abstract K readValue(int position);

	@Override
	public void write(final int position, final Object value) {
		if (value == null) {
			if (nulls == null) {
				// A non-nullable chunk rejects null rather than storing some default in its place.
				throw new IllegalArgumentException("Cannot write null into the non-nullable " + getChunkType());
			}
			// Only the flag is set; the stored value stays in place, hidden by read.
			nulls[position] = true;
		} else {
			writeValue(position, value);
			// The flag is cleared after the value is stored, so a nullable position reads as its
			// new value only once both steps are done.
			setNotNull(position);
		}
	}

	protected abstract void writeValue(int position, Object value);

	protected final void setNotNull(final int position) {
		if (nulls != null) {
			nulls[position] = false;
		}
	}

	@Override
	public boolean readBoolean(final int position) {
		// Unboxes the result of read, so reading a null position throws NullPointerException; the
		// numeric reads below behave the same way through the Number cast.
		return (Boolean) read(position);
	}

	@Override
	public int readInt(final int position) {
		// Number.intValue narrows, so a long value outside the int range wraps instead of failing.
		return ((Number) read(position)).intValue();
	}

	@Override
	public long readLong(final int position) {
		return ((Number) read(position)).longValue();
	}

	@Override
	public double readDouble(final int position) {
		return ((Number) read(position)).doubleValue();
	}

	@Override
	public float readFloat(final int position) {
		return ((Number) read(position)).floatValue();
	}

	@Override
	public void writeBoolean(final int position, final boolean value) {
		write(position, value);
	}

	@Override
	public void writeInt(final int position, final int value) {
		write(position, value);
	}

	@Override
	public void writeLong(final int position, final long value) {
		write(position, value);
	}

	@Override
	public void writeDouble(final int position, final double value) {
		write(position, value);
	}

	@Override
	public void writeFloat(final int position, final float value) {
		write(position, value);
	}

	@Override
	public void addInt(final int position, final int value) {
		// Read then write as two calls with no locking; on a null position the read throws before
		// anything is written.
		writeInt(position, readInt(position) + value);
	}

	@Override
	public void addLong(final int position, final long value) {
		writeLong(position, readLong(position) + value);
	}

	@Override
	public void addDouble(final int position, final double value) {
		writeDouble(position, readDouble(position) + value);
	}

	@Override
	public void addFloat(final int position, final float value) {
		writeFloat(position, readFloat(position) + value);
	}

	@Override
	public void copyInto(final int row, final IWritableCell cell) {
		cell.write(read(row));
	}

	@Override
	public void writeFromCell(final int row, final IReadableCell cell) {
		write(row, cell.read());
	}

	@Override
	public void transfer(final IWritableTable destination, final int destinationColumn, final int[] rowsMapping,
			final int numRows) {
		// rowsMapping holds pairs and i steps by 2, so it needs 2 * numRows entries; with {5, 0,
		// 7, 1} and numRows 2, row 5 goes to destination row 0 and row 7 to row 1.
		for (int i = 0; i < 2 * numRows; i += 2) {
			destination.write(rowsMapping[i + 1], destinationColumn, read(rowsMapping[i]));
		}
	}

	@Override
	public Runnable destroy() {
		// Nothing changes until the returned action is run; the chunk is then only flagged dead,
		// and no storage is released here.
		return () -> this.dead = true;
	}

	@Override
	public Runnable replaceBy(final IChunk<?> replacement) {
		// The replacement is not used; being replaced is treated exactly like being destroyed.
		return destroy();
	}

	@Override
	public boolean isDead() {
		return dead;
	}

	@Override
	public boolean isPrimitive() {
		return true;
	}

	@Override
	public IMemoryStatistic getMemoryStatistic() {
		return new ChunkStatistic.Builder().withName("Chunk")
				.withAttribute("chunkId", chunkId)
				.withAttribute("type", getChunkType())
				.withAttribute("length", capacity())
				.withCreatorClasses(getClass())
				.build();
	}

	@Override
	public IChunk<K> compress(final IRowMapping mapping, final int[] arrayMapping, final int newChunkSize,
			final IChunkFactory<K> chunkFactory) {
		// Reference comparison: only the shared identity instance skips the copy, and any other
		// mapping rebuilds the chunk even if it maps every row onto itself.
		if (mapping == IdentityRowMapping.INSTANCE) {
			return this;
		}
		final IChunk<K> compressed = chunkFactory.createChunk(newChunkSize);
		// The i + 1 bound ignores a trailing odd entry; nulls carry over because read returns null
		// and write records it, which needs a nullable target chunk.
		for (int i = 0; i + 1 < arrayMapping.length; i += 2) {
			compressed.write(arrayMapping[i + 1], read(arrayMapping[i]));
		}
		return compressed;
	}

	/** Clears the null flags, for {@link #reset()}. */
	protected void resetNulls() {
		if (nulls != null) {
			java.util.Arrays.fill(nulls, false);
		}
	}

	// Find methods: a row r matches when the value at mapping.get(r) matches; its bit is chunkBase + r.

	private static IRowMapping orIdentity(final IRowMapping mapping) {
		// A null mapping means rows are read at their own positions.
		return mapping == null ? IdentityRowMapping.INSTANCE : mapping;
	}

	private Predicate<Object> equalTo(final Object value) {
		// Objects.equals lets a null search value match null cells.
		return v -> Objects.equals(v, value);
	}

	/** Sets the bits of the matching rows of [0, chunkLimit), at most limit of them (no limit if negative). */
	protected void find(final Predicate<Object> match, final IntPredicate keepRow, final int chunkBase,
			final int chunkLimit, final IRowMapping mapping, final int limit, final IBitmap result) {
		final IRowMapping m = orIdentity(mapping);
		int found = 0;
		// A limit of 0 finds nothing and a negative limit scans the whole range; with limit 2, the
		// scan stops right after the second match.
		for (int r = 0; r < chunkLimit && (limit < 0 || found < limit); ++r) {
			// The row filter runs before the read, so filtered rows are never read; it sees the
			// unmapped row r, while the value comes from m.get(r).
			if (keepRow.test(r) && match.test(read(m.get(r)))) {
				// The bit uses the unmapped row, so positions in result stay in the caller's row
				// space whatever the mapping.
				result.set(chunkBase + r);
				++found;
			}
		}
	}

	/** Same as above over the rows given by the iterator. */
	protected void find(final Predicate<Object> match, final IntPredicate keepRow, final IIntIterator rows,
			final int chunkBase, final IRowMapping mapping, final int limit, final IBitmap result) {
		final IRowMapping m = orIdentity(mapping);
		int found = 0;
		// Rows come only from the iterator, with no chunkLimit bound; the scan ends when it runs
		// out or the limit is reached.
		while (rows.hasNext() && (limit < 0 || found < limit)) {
			final int r = rows.nextInt();
			if (keepRow.test(r) && match.test(read(m.get(r)))) {
				result.set(chunkBase + r);
				++found;
			}
		}
	}

	/** Rows whose version is at most the epoch. */
	private static IntPredicate atEpoch(final long epoch, final IChunkLong version) {
		// Versions are indexed by the unmapped row; with epoch 5 and versions 3, 5, 7, the first
		// two rows are kept.
		return r -> version.readLong(r) <= epoch;
	}

	/** Rows written in the transaction: a non-negative version, and not deleted. */
	private static IntPredicate inTransaction(final IChunkLong version, final IBitmap deletions, final int chunkBase) {
		// A null version or deletions skips that test; the version is indexed by local row r but
		// deletions by the global bit chunkBase + r.
		return r -> (version == null || version.readLong(r) >= 0)
				&& (deletions == null || !deletions.get(chunkBase + r));
	}

	@Override
	public void findRowsEqualTo(final Object value, final long epoch, final IChunkLong version, final int chunkBase,
			final int chunkLimit, final IRowMapping mapping, final int limit, final IBitmap result) {
		find(equalTo(value), atEpoch(epoch, version), chunkBase, chunkLimit, mapping, limit, result);
	}

	@Override
	public void findRowsEqualTo(final Object value, final int chunkBase, final int chunkLimit,
			final IRowMapping mapping, final int limit, final IBitmap result) {
		find(equalTo(value), r -> true, chunkBase, chunkLimit, mapping, limit, result);
	}

	@Override
	public void findRowsEqualTo(final Object value, final IIntIterator iterator, final int chunkBase,
			final IRowMapping mapping, final int limit, final IBitmap result) {
		find(equalTo(value), r -> true, iterator, chunkBase, mapping, limit, result);
	}

	@Override
	public void findRowsInTransactionEqualTo(final Object value, final IChunkLong version, final int chunkBase,
			final int chunkLimit, final IRowMapping mapping, final int limit, final IBitmap result) {
		// This form has no deletions, so only rows with a negative version are dropped.
		find(equalTo(value), inTransaction(version, null, chunkBase), chunkBase, chunkLimit, mapping, limit, result);
	}

	@Override
	public void findRowsInTransactionEqualTo(final Object value, final IChunkLong version, final IBitmap deletions,
			final int chunkBase, final int chunkLimit, final IRowMapping mapping, final int limit,
			final IBitmap result) {
		find(equalTo(value), inTransaction(version, deletions, chunkBase), chunkBase, chunkLimit, mapping, limit,
				result);
	}

	@Override
	public void findRowsInTransactionEqualTo(final Object value, final IIntIterator iterator,
			final IBitmap deletions, final int chunkBase, final IRowMapping mapping, final int limit,
			final IBitmap result) {
		// The iterator form passes no version chunk, so only the deletions bitmap filters rows.
		find(equalTo(value), inTransaction(null, deletions, chunkBase), iterator, chunkBase, mapping, limit, result);
	}

	@Override
	public void findRowsInSet(final Set<Object> values, final long epoch, final IChunkLong version,
			final int chunkBase, final int chunkLimit, final IRowMapping mapping, final int limit,
			final IBitmap result) {
		// Set membership is decided by the set's own contains, so a null cell matches only if the
		// set reports null as a member.
		find(values::contains, atEpoch(epoch, version), chunkBase, chunkLimit, mapping, limit, result);
	}

	@Override
	public void findRowsInSet(final Set<Object> values, final int chunkBase, final int chunkLimit,
			final IRowMapping mapping, final int limit, final IBitmap result) {
		find(values::contains, r -> true, chunkBase, chunkLimit, mapping, limit, result);
	}

	@Override
	public void findRowsInSet(final Set<Object> values, final IIntIterator iterator, final int chunkBase,
			final IRowMapping mapping, final int limit, final IBitmap result) {
		find(values::contains, r -> true, iterator, chunkBase, mapping, limit, result);
	}

	@Override
	public void findRowsInTransactionInSet(final Set<Object> values, final IChunkLong version, final int chunkBase,
			final int chunkLimit, final IRowMapping mapping, final int limit, final IBitmap result) {
		find(values::contains, inTransaction(version, null, chunkBase), chunkBase, chunkLimit, mapping, limit,
				result);
	}

	@Override
	public void findRowsInTransactionInSet(final Set<Object> values, final IChunkLong version,
			final IBitmap deletions, final int chunkBase, final int chunkLimit, final IRowMapping mapping,
			final int limit, final IBitmap result) {
		find(values::contains, inTransaction(version, deletions, chunkBase), chunkBase, chunkLimit, mapping, limit,
				result);
	}

	@Override
	public void findRowsInTransactionInSet(final Set<Object> values, final IIntIterator iterator,
			final IBitmap deletions, final int chunkBase, final IRowMapping mapping, final int limit,
			final IBitmap result) {
		find(values::contains, inTransaction(null, deletions, chunkBase), iterator, chunkBase, mapping, limit,
				result);
	}
}
