package com.selsaren.pivot.agg;

/**
 * A measure that aggregates several fields at once.
 */
public interface IMultiFieldAggregatedElement extends IAggregatedElement {
}
