package com.selsaren.pivot.agg;

/**
 * Interface of aggregated elements for which the type of underlying fields is known. This information can be used to optimize the aggregation of the field.
 */
public interface ITypedAggregatedElement extends IAggregatedElement {

	/**
	 * Get the underlying types of the different fields. Constant if these elements are immutable.
	 *
	 * @return the types of different fields indexed from 0.
	 */
	int[] getFieldTypes();
}
