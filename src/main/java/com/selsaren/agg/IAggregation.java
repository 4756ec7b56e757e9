package com.selsaren.agg;

import com.selsaren.chunk.IArray;
import com.selsaren.chunk.IArrayReader;

/**
 * An aggregation of a single source field.
 */
public interface IAggregation extends IGenericAggregation {

	/**
	 * @param source the source column (may be null when the aggregation reads no value)
	 * @param destination the aggregated column
	 * @return the binding that aggregates source rows into destination rows
	 */
	IAggregationBinding bindSource(IArrayReader source, IArray destination);
}
