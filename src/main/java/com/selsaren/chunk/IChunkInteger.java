package com.selsaren.chunk;

/**
 * A chunk of ints.
 */
public interface IChunkInteger extends IChunk<Integer> {

	void fill(int value);

	boolean equals(int position, int value);

	/** @return the number of bits a value needs, 32 for a plain int chunk */
	int getOrder();
}
