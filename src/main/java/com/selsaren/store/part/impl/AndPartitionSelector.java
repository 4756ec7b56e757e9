/*
 * Runs a chain of selectors in list order, with each one receiving the previous selector's result
 * as its available partitions.
 */
package com.selsaren.store.part.impl;

import com.selsaren.store.part.IPartitionSelector;

import gnu.trove.set.TIntSet;

import java.util.List;
import java.util.Map;

public class AndPartitionSelector implements IPartitionSelector {

	protected final List<IPartitionSelector> underlying;

	public AndPartitionSelector(List<IPartitionSelector> underlying) {
		super();
		this.underlying = underlying;
	}

	@Override
	public TIntSet getPartitionsToRunOn(TIntSet availablePartitions, Map<String, Object> parameters) {
		// An empty list returns the given set object unchanged.
		TIntSet current = availablePartitions;
		for (IPartitionSelector ps : underlying) {
			current = ps.getPartitionsToRunOn(current, parameters);
		}
		return current;
	}
}
