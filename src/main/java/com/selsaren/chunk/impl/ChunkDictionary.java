package com.selsaren.chunk.impl;

import com.selsaren.chunk.IChunkInteger;
import com.selsaren.dic.IDictionary;
import com.selsaren.store.Types;

/**
 * A chunk storing the positions of its values in a dictionary. {@link #readInt(int)} and
 * {@link #writeInt(int, int)} work on the positions; the other reads and writes on the values.
 *
 * @param <K> type of the values
 */
public class ChunkDictionary<K> extends AChunk<K> {

	/** The dictionary of the values */
	protected final IDictionary<K> dictionary;

	/** The positions of the values in the dictionary */
	protected final IChunkInteger positions;

	public ChunkDictionary(final IDictionary<K> dictionary, final IChunkInteger positions) {
		super(positions.capacity(), Types.dictionarize(Types.TYPE_OBJECT), false);
		this.dictionary = dictionary;
		this.positions = positions;
	}

	@Override
	public boolean isNull(final int position) {
		return readValue(position) == null;
	}

	@Override
	protected K readValue(final int position) {
		return dictionary.read(positions.readInt(position));
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void writeValue(final int position, final Object value) {
		positions.writeInt(position, dictionary.getPosition((K) value));
	}

	@Override
	public int readInt(final int position) {
		return positions.readInt(position);
	}

	@Override
	public void writeInt(final int position, final int value) {
		positions.writeInt(position, value);
	}

	@Override
	public void reset() {
		positions.reset();
	}
}
