package com.selsaren.bitmap.impl;

/**
 * The bitmap of the rows of one chunk.
 */
public class ChunkedBitmap extends Bitmap {

	/**
	 * @param capacity the number of rows of the chunk
	 */
	public ChunkedBitmap(final int capacity) {
		super(capacity);
	}
}
