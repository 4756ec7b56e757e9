package com.selsaren.agg;

/**
 * An aggregation function that keeps, per aggregate, the history of the values that contributed
 * to it.
 */
public interface IHistoryAggregationFunction extends IAggregationFunction {

	/**
	 * @param sourceFieldType the type of the aggregated field
	 * @return a new empty history
	 */
	IHistory createHistory(int sourceFieldType);
}
