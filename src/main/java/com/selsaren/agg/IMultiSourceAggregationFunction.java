package com.selsaren.agg;

/**
 * An aggregation function applied to several source fields at once.
 */
public interface IMultiSourceAggregationFunction extends IGenericAggregationFunction {
}
