package com.selsaren.pivot.agg;

/**
 * A binding between a source and every column of an aggregate store.
 */
public interface IAggregateStoreBinding {

	/** Writes the source row into the store row, replacing its aggregates. */
	void copy(int sourceRow, int destinationRow);

	/** Aggregates the source row into the store row. */
	void aggregate(int sourceRow, int destinationRow);
}
