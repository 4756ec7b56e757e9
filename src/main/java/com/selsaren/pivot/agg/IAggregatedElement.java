package com.selsaren.pivot.agg;

import com.selsaren.agg.IGenericAggregationFunction;

import java.util.List;

/**
 * A measure: an aggregation function applied to source fields.
 */
public interface IAggregatedElement {

	/** @return the name of the measure */
	String getName();

	/** @return the names of the aggregated fields */
	List<String> getFieldNames();

	/** @return the expected data type of the measure */
	int getDataType();

	/** @return the function that aggregates the fields */
	IGenericAggregationFunction getAggregationFunction();
}
