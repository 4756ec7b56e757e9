package com.selsaren.column.impl;

import com.ixdaro.chunks.cells.IArrayCursor;
import com.selsaren.chunk.IChunk;
import com.selsaren.column.IColumn;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * A column whose values are held in chunks of rows. A chunk is allocated when a row of it is first
 * written, along with the chunks before it.
 *
 * @param <K> the type of the values
 * @param <C> the type of the chunks
 */
public abstract class AChunkedColumn<K, C extends IChunk<K>> implements IColumn<K>, Externalizable {

	private static final long serialVersionUID = 1L;

	/** {@code true} if the chunks only live in heap memory. */
	protected boolean isTransient;
	/** Log2 of the chunk size. */
	protected int chunkOrder;
	/** Chunk size - 1. */
	protected int chunkMask;
	/** The chunks, by chunk index. */
	protected C[] chunks;
	/** The values read back, by chunk (null for a chunk never allocated), until the chunks are re-created. */
	private transient Object[][] readValues;

	/** Required for deserialization. */
	protected AChunkedColumn() {}

	/**
	 * @param chunkSize the number of rows of a chunk, a power of two
	 * @param isTransient true if the chunks only live in heap memory
	 */
	protected AChunkedColumn(final int chunkSize, final boolean isTransient) {
		this.chunkOrder = Integer.numberOfTrailingZeros(chunkSize);
		this.chunkMask = chunkSize - 1;
		this.isTransient = isTransient;
	}

	/** @return a new chunk */
	protected abstract C allocateChunk();

	/** @return a new array of chunks */
	protected abstract C[] createChunkArray(int numChunks);

	/** @return the empty array of chunks of a new column */
	protected abstract C[] getEmptyChunkArray();

	public abstract IArrayCursor createArrayCursor();

	public int getChunkSize() {
		return 1 << this.chunkOrder;
	}

	protected int chunkId(final int row) {
		return row >>> this.chunkOrder;
	}

	protected int chunkPosition(final int row) {
		return row & this.chunkMask;
	}

	/** @return the chunks, empty for a new column */
	protected C[] chunks() {
		if (this.readValues != null) {
			// The chunks read back are re-created through the chunk factory of the column, whose state is read by now.
			final Object[][] values = this.readValues;
			this.readValues = null;
			for (int c = 0; c < values.length; c++) {
				for (int p = 0; values[c] != null && p < values[c].length; p++) {
					getWritableChunk(c).write(p, values[c][p]);
				}
			}
		}
		if (this.chunks == null) {
			this.chunks = getEmptyChunkArray();
		}
		return this.chunks;
	}

	/** @return the chunk to read, which must have been written */
	protected C getReadableChunk(final int chunkId) {
		return chunks()[chunkId];
	}

	/** @return the chunk to write, allocated with the chunks before it if needed */
	protected C getWritableChunk(final int chunkId) {
		C[] chunks = chunks();
		if (chunkId >= chunks.length) {
			final C[] grown = createChunkArray(chunkId + 1);
			System.arraycopy(chunks, 0, grown, 0, chunks.length);
			for (int c = chunks.length; c <= chunkId; c++) {
				grown[c] = allocateChunk();
			}
			this.chunks = chunks = grown;
		}
		return chunks[chunkId];
	}

	@Override
	public K read(final int row) {
		return getReadableChunk(chunkId(row)).read(chunkPosition(row));
	}

	@Override
	public boolean isNull(final int row) {
		return getReadableChunk(chunkId(row)).isNull(chunkPosition(row));
	}

	@Override
	public boolean readBoolean(final int row) {
		return getReadableChunk(chunkId(row)).readBoolean(chunkPosition(row));
	}

	@Override
	public int readInt(final int row) {
		return getReadableChunk(chunkId(row)).readInt(chunkPosition(row));
	}

	@Override
	public long readLong(final int row) {
		return getReadableChunk(chunkId(row)).readLong(chunkPosition(row));
	}

	@Override
	public double readDouble(final int row) {
		return getReadableChunk(chunkId(row)).readDouble(chunkPosition(row));
	}

	@Override
	public float readFloat(final int row) {
		return getReadableChunk(chunkId(row)).readFloat(chunkPosition(row));
	}

	@Override
	public void write(final int row, final Object value) {
		getWritableChunk(chunkId(row)).write(chunkPosition(row), value);
	}

	@Override
	public void writeBoolean(final int row, final boolean value) {
		getWritableChunk(chunkId(row)).writeBoolean(chunkPosition(row), value);
	}

	@Override
	public void writeInt(final int row, final int value) {
		getWritableChunk(chunkId(row)).writeInt(chunkPosition(row), value);
	}

	@Override
	public void writeLong(final int row, final long value) {
		getWritableChunk(chunkId(row)).writeLong(chunkPosition(row), value);
	}

	@Override
	public void writeDouble(final int row, final double value) {
		getWritableChunk(chunkId(row)).writeDouble(chunkPosition(row), value);
	}

	@Override
	public void writeFloat(final int row, final float value) {
		getWritableChunk(chunkId(row)).writeFloat(chunkPosition(row), value);
	}

	/** Writes the chunks as their data type and values; a chunk never allocated is written as -1. */
	@Override
	public void writeExternal(final ObjectOutput out) throws IOException {
		out.writeBoolean(this.isTransient);
		out.writeInt(this.chunkOrder);
		final C[] chunks = chunks();
		out.writeInt(chunks.length);
		for (final C chunk : chunks) {
			out.writeInt(chunk == null ? -1 : chunk.getBindingType());
			for (int p = 0; chunk != null && p <= this.chunkMask; p++) {
				out.writeObject(chunk.read(p));
			}
		}
	}

	/** Reads the values of the chunks back: the chunks are re-created on first use, once the column's state is read. */
	@Override
	public void readExternal(final ObjectInput in) throws IOException, ClassNotFoundException {
		this.isTransient = in.readBoolean();
		this.chunkOrder = in.readInt();
		this.chunkMask = (1 << this.chunkOrder) - 1;
		this.readValues = new Object[in.readInt()][];
		for (int c = 0; c < this.readValues.length; c++) {
			if (in.readInt() != -1) {
				this.readValues[c] = new Object[getChunkSize()];
				for (int p = 0; p <= this.chunkMask; p++) {
					this.readValues[c][p] = in.readObject();
				}
			}
		}
	}
}
