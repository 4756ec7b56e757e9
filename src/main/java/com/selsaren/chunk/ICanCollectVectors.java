package com.selsaren.chunk;

import java.util.function.IntPredicate;

/**
 * A chunk that can hand its vectors back to their allocator.
 *
 * @param <K> type of the values
 */
public interface ICanCollectVectors<K> extends IChunk<K> {

	boolean canCollectVectors();

	/**
	 * Releases the vectors of the rows below {@code maxRowId} for which {@code notPredicate} is false.
	 *
	 * @param rowMapping mapping of the rows onto this chunk's positions, null for the identity
	 */
	void collectVectors(IntPredicate notPredicate, IRowMapping rowMapping, int maxRowId);
}
