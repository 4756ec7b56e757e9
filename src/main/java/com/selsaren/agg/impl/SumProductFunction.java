/*
 * Computes a SUM_PRODUCT over several source fields: for each source row it multiplies the fields'
 * values, read as doubles, and adds that product into a double destination cell. createAggregation
 * wraps the source ids in a SumProductAggregation. That aggregation computes products itself when
 * binding raw sources. Merging already-aggregated values and creating chunks are handed to an
 * inner NumberAggregation configured as a double SUM. The function is its own removal-supporting
 * form.
 */
package com.selsaren.agg.impl;

import com.selsaren.agg.IAggregationBinding;
import com.selsaren.agg.IGenericAggregation;
import com.selsaren.agg.IGenericAggregationFunction;
import com.selsaren.agg.IMultiSourceAggregationFunction;
import com.selsaren.chunk.IAllocationSettings;
import com.selsaren.chunk.IArray;
import com.selsaren.chunk.IArrayReader;
import com.selsaren.store.IChunkFactory;
import com.selsaren.store.Types;

import java.util.List;

/**
 * SUM_PRODUCT aggregation function: the sum, over the source rows, of the product of the values of the source fields,
 * as a double.
 */
public class SumProductFunction implements IMultiSourceAggregationFunction {

    private static final long serialVersionUID = 1L;

    /** Unique function key */
    public static final String PLUGIN_KEY = "SUM_PRODUCT";

    @Override
    public Object key() {
        return PLUGIN_KEY;
    }

    /** The function supports removals as it is. */
    @Override
    public IGenericAggregationFunction withRemovalSupport() {
        return this;
    }

    @Override
    public IGenericAggregation createAggregation(final List<String> sourceIds, final int[] sourceTypes) {
        // The source types are not used: every source is later read with readDouble, so int or
        // long fields are widened to double before multiplying.
        return new SumProductAggregation(sourceIds);
    }

    /** Sums the products of the source values; its aggregates are summed. */
    public static class SumProductAggregation implements IGenericAggregation {

        private static final long serialVersionUID = 1L;

        /** The multiplied fields. */
        protected final List<String> fields;
        /** The sum of the products. */
        protected final NumberAggregation sum;

        public SumProductAggregation(final List<String> fields) {
            // The list is stored as given and returned as is by getSourceIdentifiers.
            this.fields = fields;
            // This inner sum is never bound to raw sources; it serves only bindAggregates and
            // createChunkFactory, so partial results are stored and merged like a plain double
            // SUM.
            this.sum = new NumberAggregation(PLUGIN_KEY, NumberAggregation.Operation.SUM, Types.TYPE_DOUBLE, Types.TYPE_DOUBLE);
        }

        @Override
        public int getAggregatedDataType() {
            return Types.TYPE_DOUBLE;
        }

        @Override
        public List<String> getSourceIdentifiers() {
            return this.fields;
        }

        @Override
        public IAggregationBinding bindSources(final IArrayReader[] sources, final IArray destination) {
            return new IAggregationBinding() {
                @Override
                public void copy(final int sourceRow, final int destinationRow) {
                    // copy overwrites the destination, starting a new aggregate, while aggregate
                    // adds to it; rows (2, 3) then (4, 5) give copy 6, then aggregate 6 + 20 = 26.
                    destination.writeDouble(destinationRow, product(sourceRow));
                }

                @Override
                public void aggregate(final int sourceRow, final int destinationRow) {
                    destination.writeDouble(destinationRow, destination.readDouble(destinationRow) + product(sourceRow));
                }

                private double product(final int row) {
                    // Starting from 1 makes an empty reader array yield a product of 1 rather than
                    // 0.
                    double product = 1;
                    for (final IArrayReader source : sources) {
                        product *= source.readDouble(row);
                    }
                    return product;
                }
            };
        }

        @Override
        public IAggregationBinding bindAggregates(final IArrayReader source, final IArray destination) {
            // Aggregated values are already sums of products, so combining two of them is a plain
            // addition.
            return this.sum.bindAggregates(source, destination);
        }

        @Override
        public <K> IChunkFactory<K> createChunkFactory(final boolean isTransient, final IAllocationSettings allocationSettings) {
            return this.sum.createChunkFactory(isTransient, allocationSettings);
        }
    }
}
