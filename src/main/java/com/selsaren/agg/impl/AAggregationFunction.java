package com.selsaren.agg.impl;

import com.selsaren.agg.IAggregation;
import com.selsaren.agg.IAggregationFunction;

import java.util.List;

/**
 * Base of the single-field aggregation functions.
 */
public abstract class AAggregationFunction implements IAggregationFunction {

    private static final long serialVersionUID = 1L;

    /** The key of the function. */
    protected final String key;

    protected AAggregationFunction(final String key) {
        this.key = key;
    }

    @Override
    public Object key() {
        return this.key;
    }

    /** Aggregates the first source field. */
    @Override
    public IAggregation createAggregation(final List<String> sourceIds, final int[] sourceTypes) {
        return createAggregation(sourceIds.get(0), sourceTypes[0]);
    }

    /** The function supports removals as it is. */
    @Override
    public IAggregationFunction withRemovalSupport() {
        return this;
    }
}
