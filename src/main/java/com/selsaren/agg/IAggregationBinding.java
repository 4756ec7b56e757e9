package com.selsaren.agg;

/**
 * A binding between a source and an aggregated column.
 */
public interface IAggregationBinding {

	/** Writes the aggregate of the source row into the destination row, replacing its value. */
	void copy(int sourceRow, int destinationRow);

	/** Aggregates the source row into the destination row. */
	void aggregate(int sourceRow, int destinationRow);
}
