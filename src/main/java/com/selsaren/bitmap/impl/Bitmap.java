package com.selsaren.bitmap.impl;

import com.selsaren.bitmap.IBitmap;

import java.util.Arrays;

/**
 * A bitmap of a fixed capacity, backed by an array of words.
 */
public class Bitmap implements IBitmap {

	/** The bits, 64 per word. */
	protected final long[] words;

	/**
	 * @param capacity the number of bits
	 */
	public Bitmap(final int capacity) {
		this.words = new long[(capacity + 63) >>> 6];
	}

	/**
	 * @param source the bitmap whose bits are copied
	 * @param capacity the number of bits
	 */
	public Bitmap(final Bitmap source, final int capacity) {
		this.words = Arrays.copyOf(source.words, (capacity + 63) >>> 6);
	}

	/**
	 * @param bits a number of bits
	 * @return the capacity that holds them, a multiple of 64
	 */
	public static int computeTargetCapacity(final int bits) {
		return (bits + 63) & ~63;
	}

	@Override
	public boolean get(final int bit) {
		return (this.words[bit >>> 6] & (1L << bit)) != 0;
	}

	@Override
	public void set(final int bit) {
		this.words[bit >>> 6] |= 1L << bit;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("{");
		for (int bit = 0; bit < this.words.length << 6; bit++) {
			if (get(bit)) {
				sb.append(sb.length() > 1 ? ", " : "").append(bit);
			}
		}
		return sb.append('}').toString();
	}
}
