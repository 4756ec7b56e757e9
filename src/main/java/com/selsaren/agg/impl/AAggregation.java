/*
 * Holds the field name and aggregated type of a single-field aggregation, reports that field as
 * its only source identifier, and turns the multi-source binding into a call to bindSource.
 */
package com.selsaren.agg.impl;

import com.selsaren.agg.IAggregation;
import com.selsaren.agg.IAggregationBinding;
import com.selsaren.chunk.IArray;
import com.selsaren.chunk.IArrayReader;

import java.util.List;

/**
 * Base of the aggregations of a single source field.
 */
public abstract class AAggregation implements IAggregation {

    private static final long serialVersionUID = 1L;

    /** The aggregated field. */
    protected final String field;
    /** The type of the aggregated values. */
    protected final int aggregatedType;

    protected AAggregation(final String field, final int aggregatedType) {
        this.field = field;
        this.aggregatedType = aggregatedType;
    }

    @Override
    public int getAggregatedDataType() {
        return this.aggregatedType;
    }

    @Override
    public List<String> getSourceIdentifiers() {
        return List.of(this.field);
    }

    @Override
    public IAggregationBinding bindSources(final IArrayReader[] sources, final IArray destination) {
        // Only the first reader is used: further readers are ignored, and an empty array throws
        // ArrayIndexOutOfBoundsException.
        return bindSource(sources[0], destination);
    }
}
