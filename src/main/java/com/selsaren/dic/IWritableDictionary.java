package com.selsaren.dic;

/**
 * A dictionary that maps new keys.
 *
 * @param <K> type of the keys
 */
public interface IWritableDictionary<K> extends IDictionary<K> {

	/** @return the position of the key, mapped if it was absent */
	int map(K key);

	int mapDouble(double key);

	int mapFloat(float key);

	int mapInt(int key);

	int mapLong(long key);

	/** Removes every key. */
	void clear();

	/** A dictionary of longs. */
	interface ILongDictionary extends IWritableDictionary<Long> {
	}
}
