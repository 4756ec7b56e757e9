package com.selsaren.chunk;

/**
 * A chunk of longs.
 */
public interface IChunkLong extends IChunk<Long> {

	void fill(long value);

	boolean equals(int position, long value);
}
