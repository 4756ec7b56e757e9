package com.selsaren.trove.impl;

import gnu.trove.impl.Constants;
import gnu.trove.map.hash.TObjectIntHashMap;

/**
 * A {@link TObjectIntHashMap} with its no-entry value given first.
 *
 * @param <K> the type of the keys
 */
public class QObjectIntMap<K> extends TObjectIntHashMap<K> {

	private static final long serialVersionUID = 1L;

	/** Required for deserialization. */
	public QObjectIntMap() {}

	/**
	 * @param noEntryValue the value returned for an absent key
	 * @param initialCapacity the initial capacity
	 */
	public QObjectIntMap(final int noEntryValue, final int initialCapacity) {
		super(initialCapacity, Constants.DEFAULT_LOAD_FACTOR, noEntryValue);
	}
}
