package com.selsaren.bitmap.impl;

import com.selsaren.bitmap.IBitmap;

import java.io.Serializable;
import java.util.Arrays;

/**
 * A bitmap backed by an array of words. It grows when a bit past its capacity is set; the bits
 * past its capacity read as unset.
 */
public class Bitmap implements IBitmap, Serializable {

	private static final long serialVersionUID = 1L;

	/** The bits, 64 per word. */
	protected long[] words;

	/**
	 * @param capacity the number of bits
	 */
	public Bitmap(final int capacity) {
		this.words = new long[(capacity + 63) >>> 6];
	}

	/**
	 * @param source the bitmap whose bits are copied
	 * @param capacity the number of bits, widened to the capacity of the source if smaller
	 */
	public Bitmap(final Bitmap source, final int capacity) {
		this.words = Arrays.copyOf(source.words, Math.max(source.words.length, (capacity + 63) >>> 6));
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
		final int word = bit >>> 6;
		return word < this.words.length && (this.words[word] & (1L << bit)) != 0;
	}

	@Override
	public void set(final int bit) {
		final int word = bit >>> 6;
		if (word >= this.words.length) {
			this.words = Arrays.copyOf(this.words, Math.max(word + 1, 2 * this.words.length));
		}
		this.words[word] |= 1L << bit;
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
