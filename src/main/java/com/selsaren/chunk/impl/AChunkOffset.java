/*
 * Presents an int chunk read-only with its values shifted by an offset: identity, nullability,
 * capacity and liveness come from the underlying IChunkInteger, and every mutator declared here
 * throws UnsupportedOperationException. Subclasses define offsetObject and offsetObjects, which
 * move searched values from the view's space into the underlying one. Each single-value find
 * shifts its value and skips the search when the underlying chunk cannot hold it. Each set find
 * shifts the whole set, dropping members it cannot hold, and always searches. Row positions are
 * shared with the underlying chunk, so result bits need no translation.
 */
package com.selsaren.chunk.impl;

import com.ixdaro.util.cells.IReadableCell;
import com.ixdaro.util.cells.IWritableCell;
import com.selsaren.bitmap.IBitmap;
import com.selsaren.bitmap.IIntIterator;
import com.selsaren.chunk.IChunk;
import com.selsaren.chunk.IChunkInteger;
import com.selsaren.chunk.IChunkLong;
import com.selsaren.chunk.IRowMapping;
import com.selsaren.monitoring.statistic.memory.IMemoryStatistic;
import com.selsaren.monitoring.statistic.memory.impl.ChunkStatistic;
import com.selsaren.store.Types;

import gnu.trove.set.TIntSet;

import java.util.HashSet;
import java.util.Set;

/**
 * Read-only view over an int chunk that shifts its values by an offset. Values searched for are shifted back into
 * the underlying chunk's space, then searched there.
 *
 * @param <K> type of the values of the view
 * @param <U> type of the underlying chunk
 */
public abstract class AChunkOffset<K, U extends IChunkInteger> implements IChunk<K> {

	protected static final String READ_ONLY = "This chunk is read only";

	/**
	 * Positions of this view and of the underlying chunk are the same, which is why null flags and
	 * result bits pass through untranslated.
	 */
	protected final U underlying;

	protected AChunkOffset(final U underlying) {
		this.underlying = underlying;
	}

	/** @return the value in the underlying chunk's space, null for null or for a value it cannot hold */
	protected abstract Integer offsetObject(Object o);

	/** @return the values in the underlying chunk's space */
	protected abstract TIntSet offsetObjects(TIntSet values);

	/** @return the values in the underlying space, without those it cannot hold */
	protected Set<Object> offsetValues(final Set<Object> values) {
		final Set<Object> shifted = new HashSet<>();
		for (final Object v : values) {
			final Integer s = offsetObject(v);
			// A null member maps to null and is kept, so null cells can still match, while a
			// non-null value with no shifted form is dropped; a set holding only such values
			// becomes empty.
			if (v == null || s != null) {
				shifted.add(s);
			}
		}
		return shifted;
	}

	/** @return true when the value cannot be in the underlying chunk */
	private boolean outOfRange(final Object value, final Integer shifted) {
		// Null in and null out is not out of range, so a search for null still reaches the
		// underlying chunk.
		return value != null && shifted == null;
	}

	@Override
	public long getChunkId() {
		return underlying.getChunkId();
	}

	@Override
	public int getBindingType() {
		// The type comes from whether the concrete view implements IChunkLong, not from the
		// underlying chunk's binding type.
		return this instanceof IChunkLong ? Types.TYPE_LONG : Types.TYPE_INT;
	}

	@Override
	public boolean isNull(final int position) {
		return underlying.isNull(position);
	}

	@Override
	public int capacity() {
		return underlying.capacity();
	}

	@Override
	public void copyInto(final int row, final IWritableCell cell) {
		cell.write(read(row));
	}

	@Override
	public Runnable destroy() {
		return underlying.destroy();
	}

	@Override
	public Runnable replaceBy(final IChunk<?> replacement) {
		// The replacement is ignored; the underlying chunk is destroyed as in destroy.
		return underlying.destroy();
	}

	@Override
	public IMemoryStatistic getMemoryStatistic() {
		// Carries no chunkId attribute; the underlying chunk's statistic is attached as a child.
		return new ChunkStatistic.Builder().withName("Chunk")
				.withAttribute("type", getChunkType())
				.withChildren(underlying.getMemoryStatistic())
				.withCreatorClasses(getClass())
				.build();
	}

	@Override
	public boolean readBoolean(final int position) {
		// Offset values are numeric, so boolean reads are refused whatever the position holds.
		throw new UnsupportedOperationException("Not a boolean chunk: " + getChunkType());
	}

	@Override
	public int readInt(final int position) {
		// Goes through readLong, and Math.toIntExact throws ArithmeticException when the shifted
		// value leaves the int range instead of wrapping.
		return Math.toIntExact(readLong(position));
	}

	@Override
	public boolean isPrimitive() {
		return true;
	}

	@Override
	public boolean isDead() {
		return underlying.isDead();
	}

	@Override
	public void reset() {
		// Reset, the typed writes, the cell write and every add below all refuse with the same
		// read-only message.
		throw new UnsupportedOperationException(READ_ONLY);
	}

	@Override
	public void writeBoolean(final int position, final boolean value) {
		throw new UnsupportedOperationException(READ_ONLY);
	}

	@Override
	public void writeLong(final int position, final long value) {
		throw new UnsupportedOperationException(READ_ONLY);
	}

	@Override
	public void writeDouble(final int position, final double value) {
		throw new UnsupportedOperationException(READ_ONLY);
	}

	@Override
	public void writeFloat(final int position, final float value) {
		throw new UnsupportedOperationException(READ_ONLY);
	}

	@Override
	public void writeFromCell(final int row, final IReadableCell cell) {
		throw new UnsupportedOperationException(READ_ONLY);
	}

	@Override
	public void addLong(final int position, final long value) {
		throw new UnsupportedOperationException(READ_ONLY);
	}

	@Override
	public void addInt(final int position, final int value) {
		throw new UnsupportedOperationException(READ_ONLY);
	}

	@Override
	public void addDouble(final int position, final double value) {
		throw new UnsupportedOperationException(READ_ONLY);
	}

	@Override
	public void addFloat(final int position, final float value) {
		throw new UnsupportedOperationException(READ_ONLY);
	}

	@Override
	public void findRowsEqualTo(final Object value, final long epoch, final IChunkLong version, final int chunkBase,
			final int chunkLimit, final IRowMapping mapping, final int limit, final IBitmap result) {
		final Integer shifted = offsetObject(value);
		// When the value cannot be held, no underlying search runs and result is left untouched,
		// which is correct because no cell can match.
		if (!outOfRange(value, shifted)) {
			underlying.findRowsEqualTo(shifted, epoch, version, chunkBase, chunkLimit, mapping, limit, result);
		}
	}

	@Override
	public void findRowsEqualTo(final Object value, final int chunkBase, final int chunkLimit,
			final IRowMapping mapping, final int limit, final IBitmap result) {
		final Integer shifted = offsetObject(value);
		if (!outOfRange(value, shifted)) {
			underlying.findRowsEqualTo(shifted, chunkBase, chunkLimit, mapping, limit, result);
		}
	}

	@Override
	public void findRowsEqualTo(final Object value, final IIntIterator iterator, final int chunkBase,
			final IRowMapping mapping, final int limit, final IBitmap result) {
		final Integer shifted = offsetObject(value);
		if (!outOfRange(value, shifted)) {
			underlying.findRowsEqualTo(shifted, iterator, chunkBase, mapping, limit, result);
		}
	}

	@Override
	public void findRowsInTransactionEqualTo(final Object value, final IChunkLong version, final int chunkBase,
			final int chunkLimit, final IRowMapping mapping, final int limit, final IBitmap result) {
		final Integer shifted = offsetObject(value);
		if (!outOfRange(value, shifted)) {
			underlying.findRowsInTransactionEqualTo(shifted, version, chunkBase, chunkLimit, mapping, limit, result);
		}
	}

	@Override
	public void findRowsInTransactionEqualTo(final Object value, final IChunkLong version, final IBitmap deletions,
			final int chunkBase, final int chunkLimit, final IRowMapping mapping, final int limit,
			final IBitmap result) {
		final Integer shifted = offsetObject(value);
		if (!outOfRange(value, shifted)) {
			underlying.findRowsInTransactionEqualTo(shifted, version, deletions, chunkBase, chunkLimit, mapping,
					limit, result);
		}
	}

	@Override
	public void findRowsInTransactionEqualTo(final Object value, final IIntIterator iterator,
			final IBitmap deletions, final int chunkBase, final IRowMapping mapping, final int limit,
			final IBitmap result) {
		final Integer shifted = offsetObject(value);
		if (!outOfRange(value, shifted)) {
			underlying.findRowsInTransactionEqualTo(shifted, iterator, deletions, chunkBase, mapping, limit, result);
		}
	}

	@Override
	public void findRowsInSet(final Set<Object> values, final long epoch, final IChunkLong version,
			final int chunkBase, final int chunkLimit, final IRowMapping mapping, final int limit,
			final IBitmap result) {
		// Set forms need no range check: offsetValues already removed the members the underlying
		// chunk cannot hold, and an emptied set is still passed down.
		underlying.findRowsInSet(offsetValues(values), epoch, version, chunkBase, chunkLimit, mapping, limit, result);
	}

	@Override
	public void findRowsInSet(final Set<Object> values, final int chunkBase, final int chunkLimit,
			final IRowMapping mapping, final int limit, final IBitmap result) {
		underlying.findRowsInSet(offsetValues(values), chunkBase, chunkLimit, mapping, limit, result);
	}

	@Override
	public void findRowsInSet(final Set<Object> values, final IIntIterator iterator, final int chunkBase,
			final IRowMapping mapping, final int limit, final IBitmap result) {
		underlying.findRowsInSet(offsetValues(values), iterator, chunkBase, mapping, limit, result);
	}

	@Override
	public void findRowsInTransactionInSet(final Set<Object> values, final IChunkLong version, final int chunkBase,
			final int chunkLimit, final IRowMapping mapping, final int limit, final IBitmap result) {
		underlying.findRowsInTransactionInSet(offsetValues(values), version, chunkBase, chunkLimit, mapping, limit,
				result);
	}

	@Override
	public void findRowsInTransactionInSet(final Set<Object> values, final IChunkLong version,
			final IBitmap deletions, final int chunkBase, final int chunkLimit, final IRowMapping mapping,
			final int limit, final IBitmap result) {
		underlying.findRowsInTransactionInSet(offsetValues(values), version, deletions, chunkBase, chunkLimit,
				mapping, limit, result);
	}

	@Override
	public void findRowsInTransactionInSet(final Set<Object> values, final IIntIterator iterator,
			final IBitmap deletions, final int chunkBase, final IRowMapping mapping, final int limit,
			final IBitmap result) {
		// Like the other set forms, the iterator and deletions are passed through unchanged; only
		// the values are shifted.
		underlying.findRowsInTransactionInSet(offsetValues(values), iterator, deletions, chunkBase, mapping, limit,
				result);
	}
}
