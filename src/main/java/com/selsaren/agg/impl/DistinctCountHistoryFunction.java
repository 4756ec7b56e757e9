package com.selsaren.agg.impl;

import com.selsaren.agg.IAggregationFunction;
import com.selsaren.agg.IHistory;

import java.util.HashMap;
import java.util.Map;

/**
 * DISTINCT_COUNT aggregation function that supports removals: its history counts how many times
 * each value contributed.
 */
public class DistinctCountHistoryFunction extends DistinctCountFunction {

    private static final long serialVersionUID = 1L;

    /** Unique function key */
    public static final String PLUGIN_KEY = "DISTINCT_COUNT_HISTORY";

    @Override
    public Object key() {
        return PLUGIN_KEY;
    }

    @Override
    public IHistory createHistory(final int sourceFieldType) {
        return new CountingHistory();
    }

    @Override
    public IAggregationFunction withRemovalSupport() {
        return this;
    }

    /** The distinct values with the number of times each one contributed. */
    public static class CountingHistory implements IHistory {

        private static final long serialVersionUID = 1L;

        /** Number of contributions per distinct value. */
        protected final Map<Object, Integer> counts = new HashMap<>();

        @Override
        public void contribute(final boolean disaggregate, final Object... fieldValue) {
            if (fieldValue[0] != null) {
                add(fieldValue[0], disaggregate ? -1 : 1);
            }
        }

        /** Adds a number of contributions of a value, dropping the values that reach 0. */
        protected void add(final Object value, final int count) {
            this.counts.merge(value, count, (a, b) -> a + b == 0 ? null : a + b);
        }

        @Override
        public Long getContent() {
            return (long) this.counts.size();
        }

        @Override
        public void merge(final boolean disaggregate, final IHistory historyToMerge) {
            if (historyToMerge == this) {
                throw new IllegalArgumentException("Illegal merge operation: trying to merge history with itself.");
            }
            ((CountingHistory) historyToMerge).counts.forEach((v, c) -> add(v, disaggregate ? -c : c));
        }

        @Override
        public IHistory clone() {
            final CountingHistory clone = new CountingHistory();
            clone.counts.putAll(this.counts);
            return clone;
        }
    }
}
