package com.selsaren.pool;

/**
 * Tasks to run, grouped by the NUMA node that should run them.
 */
public abstract class ATasksPerNumaNode {
}
