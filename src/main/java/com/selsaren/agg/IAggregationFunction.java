package com.selsaren.agg;

/**
 * An aggregation function applied to a single source field.
 */
public interface IAggregationFunction extends IGenericAggregationFunction {

	/**
	 * @param underlyingField the aggregated field
	 * @param sourceFieldType the type of that field
	 * @return a new aggregation of that field
	 */
	IAggregation createAggregation(String underlyingField, int sourceFieldType);

	/**
	 * @param sourceFieldType the type of the aggregated field
	 * @return the type of the aggregated values
	 */
	int getAggregatedType(int sourceFieldType);

	@Override
	IAggregationFunction withRemovalSupport();
}
