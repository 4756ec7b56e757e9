/*
 * MIN keeps the aggregated type equal to the source type and leaves the work to NumberAggregation,
 * which replaces the aggregate only with a smaller value; e.g. 7, then 3, then 5 gives 3.
 */
package com.selsaren.agg.impl;

import com.selsaren.agg.IAggregation;
import com.selsaren.agg.impl.NumberAggregation.Operation;

/**
 * MIN aggregation function: the least source value, of the source type.
 */
public class MinFunction extends AAggregationFunction {

    private static final long serialVersionUID = 1L;

    /** Unique function key */
    public static final String PLUGIN_KEY = "MIN";

    public MinFunction() {
        super(PLUGIN_KEY);
    }

    @Override
    public int getAggregatedType(final int sourceFieldType) {
        return sourceFieldType;
    }

    @Override
    public IAggregation createAggregation(final String underlyingField, final int sourceFieldType) {
        // The same type is given as both source and aggregated type, so values are read and
        // written with one typed access.
        return new NumberAggregation(underlyingField, Operation.MIN, sourceFieldType, sourceFieldType);
    }
}
