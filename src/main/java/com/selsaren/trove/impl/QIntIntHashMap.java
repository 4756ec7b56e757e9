package com.selsaren.trove.impl;

import gnu.trove.impl.Constants;
import gnu.trove.map.hash.TIntIntHashMap;

/**
 * Int to int hash map whose missing keys and values read as -1.
 */
public class QIntIntHashMap extends TIntIntHashMap {

	private static final long serialVersionUID = 1L;

	/** The key and value that stand for no entry */
	public static final int NO_ENTRY = -1;

	public QIntIntHashMap() {
		super(Constants.DEFAULT_CAPACITY, Constants.DEFAULT_LOAD_FACTOR, NO_ENTRY, NO_ENTRY);
	}

	public QIntIntHashMap(int[] keys, int[] values) {
		super(Math.max(keys.length, values.length), Constants.DEFAULT_LOAD_FACTOR, NO_ENTRY, NO_ENTRY);
		for (int i = 0; i < Math.min(keys.length, values.length); i++) {
			put(keys[i], values[i]);
		}
	}
}
