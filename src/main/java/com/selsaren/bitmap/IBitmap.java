package com.selsaren.bitmap;

/**
 * A set of non-negative ints, as bits.
 */
public interface IBitmap {

	boolean get(int bit);

	void set(int bit);
}
