package com.selsaren.agg;

import com.selsaren.agg.impl.AggregationFunctionRegistry;

import java.io.Serializable;
import java.util.List;

/**
 * An aggregation function, registered under its key. It creates the aggregations applied to
 * source fields.
 */
public interface IGenericAggregationFunction extends Serializable {

	/**
	 * @param key the key of a registered function
	 * @return the function registered under that key
	 * @throws IllegalArgumentException if no function is registered under that key
	 */
	static IGenericAggregationFunction getFunction(final String key) {
		return AggregationFunctionRegistry.get(key);
	}

	/** @return the key of this function */
	Object key();

	/** @return a function that aggregates like this one and also supports removals */
	IGenericAggregationFunction withRemovalSupport();

	/**
	 * @param sourceIds the identifiers of the aggregated source fields
	 * @param sourceTypes the types of these fields, in the same order
	 * @return a new aggregation of these fields
	 */
	IGenericAggregation createAggregation(List<String> sourceIds, int[] sourceTypes);
}
