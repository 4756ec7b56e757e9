package com.selsaren.store.part;

import gnu.trove.set.TIntSet;

import java.util.Map;

/**
 * Narrows a set of partitions. Selectors can be chained so each one filters the previous result.
 */
public interface IPartitionSelector {

	/**
	 * Returns all partition id that need to run the pivot for the given parameters.
	 * @param availablePartitions The partitions to select from.
	 * @param parameters The epoch, the branch and all the field values that should be aggregated by the pivot.
	 */
	public TIntSet getPartitionsToRunOn(TIntSet availablePartitions, Map<String, Object> parameters);
}
