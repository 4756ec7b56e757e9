/*
 * Maps each built-in function key to one shared function instance, built once when the class
 * loads, and looks functions up by key, failing with the list of known keys when none matches.
 */
package com.selsaren.agg.impl;

import com.selsaren.agg.IGenericAggregationFunction;

import java.util.Map;

/**
 * The aggregation functions, by key.
 */
public final class AggregationFunctionRegistry {

    /**
     * Map.of rejects duplicate keys and null keys or values, so two functions with the same
     * PLUGIN_KEY would make class initialization fail; the resulting map cannot be modified.
     */
    private static final Map<String, IGenericAggregationFunction> FUNCTIONS = Map.of(
            CountFunction.PLUGIN_KEY, new CountFunction(),
            DistinctCountFunction.PLUGIN_KEY, new DistinctCountFunction(),
            DistinctCountHistoryFunction.PLUGIN_KEY, new DistinctCountHistoryFunction(),
            SumFunction.PLUGIN_KEY, new SumFunction(),
            MinFunction.PLUGIN_KEY, new MinFunction(),
            MaxFunction.PLUGIN_KEY, new MaxFunction(),
            SumProductFunction.PLUGIN_KEY, new SumProductFunction());

    private AggregationFunctionRegistry() {}

    /**
     * @param key the key of a registered function
     * @return the function registered under that key
     */
    public static IGenericAggregationFunction get(final String key) {
        final IGenericAggregationFunction function = FUNCTIONS.get(key);
        if (function == null) {
            // The listed keys come from the map's key set, whose order Map.of leaves unspecified.
            throw new IllegalArgumentException("Unknown aggregation function: " + key + ". Available functions are: " + FUNCTIONS.keySet());
        }
        return function;
    }
}
