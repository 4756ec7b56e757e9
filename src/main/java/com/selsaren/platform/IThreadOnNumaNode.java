package com.selsaren.platform;

/**
 * A thread bound to a NUMA node.
 */
public interface IThreadOnNumaNode {

	int getNodeId();
}
