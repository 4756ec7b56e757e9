package com.selsaren.chunk.impl;

import com.selsaren.chunk.IChunk;
import com.selsaren.chunk.IChunkInteger;
import com.selsaren.chunk.IRowMapping;
import com.selsaren.store.IChunkFactory;
import com.selsaren.store.Types;

import java.util.Arrays;

/**
 * Heap chunk of ints, nullable or not.
 */
public class ChunkInteger extends AChunk<Integer> implements IChunkInteger {

	protected final int[] values;

	public ChunkInteger(final int capacity, final boolean nullable) {
		super(capacity, Types.TYPE_INT, nullable);
		this.values = new int[capacity];
	}

	@Override
	protected Integer readValue(final int position) {
		return values[position];
	}

	@Override
	protected void writeValue(final int position, final Object value) {
		values[position] = ((Number) value).intValue();
	}

	@Override
	public int readInt(final int position) {
		return values[position];
	}

	@Override
	public void writeInt(final int position, final int value) {
		values[position] = value;
		setNotNull(position);
	}

	@Override
	public boolean equals(final int position, final int value) {
		return !isNull(position) && values[position] == value;
	}

	@Override
	public void fill(final int value) {
		Arrays.fill(values, value);
		resetNulls();
	}

	/** @return 32, the bits of a value */
	@Override
	public int getOrder() {
		return Integer.SIZE;
	}

	@Override
	public void reset() {
		fill(0);
	}

	/**
	 * Keeps the rows of the pairs: a single-value chunk when they all hold one value, a sparse view over this chunk
	 * when they are at least half of it, a copy otherwise.
	 */
	@Override
	public IChunk<Integer> compress(final IRowMapping mapping, final int[] arrayMapping, final int newChunkSize,
			final IChunkFactory<Integer> chunkFactory) {
		if (mapping == IdentityRowMapping.INSTANCE) {
			return this;
		}
		final int numRows = arrayMapping.length / 2;
		boolean single = numRows > 0 && nulls == null;
		for (int i = 2; single && i < 2 * numRows; i += 2) {
			single = values[arrayMapping[i]] == values[arrayMapping[0]];
		}
		if (single) {
			return new ChunkSingleInteger(newChunkSize, values[arrayMapping[0]]);
		}
		if (2 * numRows >= capacity) {
			// Row arrayMapping[i + 1] of the view reads row arrayMapping[i] of this chunk.
			final int[] rows = new int[newChunkSize];
			for (int i = 0; i < 2 * numRows; i += 2) {
				rows[arrayMapping[i + 1]] = arrayMapping[i];
			}
			return new SparseChunk<>(this, new IRowMapping() {
				@Override
				public int get(final int position) {
					return rows[position];
				}

				@Override
				public Runnable destroy() {
					return () -> {};
				}
			});
		}
		return super.compress(mapping, arrayMapping, newChunkSize, chunkFactory);
	}
}
