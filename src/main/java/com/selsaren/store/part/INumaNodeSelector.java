package com.selsaren.store.part;

/**
 * Chooses the NUMA node a partition runs on.
 */
public interface INumaNodeSelector {

	/** The default selector */
	static INumaNodeSelector identity() {
		return new INumaNodeSelector() {
		};
	}
}
