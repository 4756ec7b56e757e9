package com.selsaren.agg.impl;

import com.selsaren.agg.IAggregation;
import com.selsaren.agg.impl.NumberAggregation.Operation;
import com.selsaren.store.Types;

/**
 * SUM aggregation function: the sum of the source values, as a double over float and double sources and as a long
 * over the others.
 */
public class SumFunction extends AAggregationFunction {

    private static final long serialVersionUID = 1L;

    /** Unique function key */
    public static final String PLUGIN_KEY = "SUM";

    public SumFunction() {
        super(PLUGIN_KEY);
    }

    @Override
    public int getAggregatedType(final int sourceFieldType) {
        final int content = Types.getContentType(sourceFieldType);
        return content == Types.getContentType(Types.TYPE_FLOAT) || content == Types.getContentType(Types.TYPE_DOUBLE)
                ? Types.TYPE_DOUBLE
                : Types.TYPE_LONG;
    }

    @Override
    public IAggregation createAggregation(final String underlyingField, final int sourceFieldType) {
        return new NumberAggregation(underlyingField, Operation.SUM, sourceFieldType, getAggregatedType(sourceFieldType));
    }
}
