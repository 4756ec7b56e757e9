package com.selsaren.dic;

import com.selsaren.monitoring.memory.IMemoryMonitored;

import java.util.StringJoiner;

/**
 * A dictionary gives its keys dense positions 0, 1, 2...
 *
 * @param <K> type of the keys
 */
public interface IDictionary<K> extends IMemoryMonitored {

	/** Number of keys written by {@link #getFirstElements()}. */
	int FIRST_ELEMENTS_COUNT = 10;

	int size();

	boolean isNullable();

	/** @return the key at the position */
	K read(int position);

	double readDouble(int position);

	float readFloat(int position);

	int readInt(int position);

	long readLong(int position);

	/** @return the position of the key, -1 if absent */
	int getPosition(K key);

	int getDoublePosition(double key);

	int getFloatPosition(float key);

	int getIntPosition(int key);

	int getLongPosition(long key);

	default String getType() {
		return getClass().getSimpleName();
	}

	default int getSize() {
		return size();
	}

	/** @return the first keys, in position order */
	default String getFirstElements() {
		final int n = Math.min(size(), FIRST_ELEMENTS_COUNT);
		final StringJoiner joiner = new StringJoiner(", ", "[", n < size() ? ", ...]" : "]");
		for (int i = 0; i < n; ++i) {
			joiner.add(String.valueOf(read(i)));
		}
		return joiner.toString();
	}
}
