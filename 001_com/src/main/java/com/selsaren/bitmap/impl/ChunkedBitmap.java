package com.selsaren.bitmap.impl;

/**
 * The bitmap of the rows of one chunk.
 */
public class ChunkedBitmap extends Bitmap {

	private static final long serialVersionUID = 1L;

	/**
	 * @param capacity the number of rows of the chunk
	 */
	public ChunkedBitmap(final int capacity) {
		super(capacity);
	}
}
