package com.selsaren.store.part;

/**
 * Chooses the NUMA node a partition runs on.
 */
@FunctionalInterface
public interface INumaNodeSelector {

	int getNumaNode(int partitionId);

	/** Runs partition n on node n */
	static INumaNodeSelector identity() {
		return partitionId -> partitionId;
	}
}
