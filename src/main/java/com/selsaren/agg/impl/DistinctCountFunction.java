/*
 * Counts how many distinct non-null values reach a leaf node by keeping the values themselves in a
 * set-backed History, so the count is the set's size. The function hands each leaf a fresh History
 * wrapped in a HistoryAggregation. Contributions and merges only ever add to the set, and any
 * disaggregation throws. Callers that need removals obtain a separate function through
 * withRemovalSupport.
 */
package com.selsaren.agg.impl;

import com.selsaren.agg.IAggregation;
import com.selsaren.agg.IAggregationFunction;
import com.selsaren.agg.IGenericAggregationFunction;
import com.selsaren.agg.IHistory;
import com.selsaren.agg.IHistoryAggregationFunction;
import com.selsaren.store.Types;

import java.util.HashSet;
import java.util.Set;

/**
 * DISTINCT_COUNT aggregation function.
 *
 * @see IHistoryAggregationFunction
 * @see IHistory
 */
public class DistinctCountFunction extends AAggregationFunction implements IHistoryAggregationFunction {

    private static final long serialVersionUID = 60006L;

    /** Unique function key */
    public static final String PLUGIN_KEY = "DISTINCT_COUNT";

    /** Constructor. */
    public DistinctCountFunction() {
        super(PLUGIN_KEY);
    }

    @Override
    public Object key() {
        return PLUGIN_KEY;
    }

    @Override
    public int getAggregatedType(int sourceFieldType) {
        // DISTINCT_COUNT depends on the distinct amount of elements of the type
        // It will always produce a long value.
        return Types.TYPE_LONG_NULLABLE;
    }

    @Override
    public IHistory createHistory(int sourceFieldType) {
        return new History();
    }

    @Override
    public IAggregation createAggregation(String underlyingField, int sourceFieldType) {
        return new HistoryAggregation(underlyingField, this, sourceFieldType, getAggregatedType(sourceFieldType));
    }

    @Override
    public IAggregationFunction withRemovalSupport() {
        return (IAggregationFunction) IGenericAggregationFunction.getFunction(DistinctCountHistoryFunction.PLUGIN_KEY);
    }

    /**
     * Class representing the history of the aggregated values for a specific leaf node.
     *
     */
    public static class History implements IHistory {
        private static final long serialVersionUID = 1L;

        /**
         * Distinct values contributing to the computed content
         */
        protected final Set<Object> distinctValues;

        /**
         * Constructor.
         */
        public History() {
            this(new HashSet<>());
        }

        /**
         * Constructor
         */
        public History(Set<Object> distinctValues) {
            this.distinctValues = distinctValues;
        }

        @Override
        public void contribute(boolean disaggregate, Object... fieldValue) {

            if (disaggregate) {
                throw new UnsupportedOperationException(
                        "DISTINCT_COUNT aggregation function is append-only, "
                                + "it does not support removals and disaggregation.");
            }

            // Only the first field value is read. Nulls are skipped and the set absorbs repeats,
            // so contributing a, b, a and null yields a content of 2.
            final Object input = fieldValue[0];
            if (input != null) {
                distinctValues.add(input);
            }
        }

        @Override
        public Long getContent() {
            return (long) this.distinctValues.size();
        }

        @Override
        public void merge(boolean disaggregate, IHistory historyToMerge) {

            if (disaggregate) {
                throw new UnsupportedOperationException(
                        "DISTINCT_COUNT aggregation function is append-only, "
                                + "it does not support removals and disaggregation.");
            }

            // The cast means only another History can be merged; any other IHistory fails with
            // ClassCastException.
            final Set<Object> otherValues = ((History) historyToMerge).distinctValues;

            // The sets are compared by identity, so this also rejects two histories that share one
            // set, such as two built from the same set with the Set constructor.
            if (this.distinctValues == otherValues) {
                throw new IllegalArgumentException("Illegal merge operation: trying to merge history with itself.");
            }

            this.distinctValues.addAll(otherValues);
        }

        @Override
        public IHistory clone() {
            // The clone gets its own HashSet, so later contributions to either history leave the
            // other's count unchanged; the elements themselves are shared.
            final History clone = new History();
            clone.distinctValues.addAll(this.distinctValues);
            return clone;
        }
    }
}
