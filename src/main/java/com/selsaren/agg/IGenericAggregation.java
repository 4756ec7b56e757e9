package com.selsaren.agg;

import com.selsaren.chunk.IAllocationSettings;
import com.selsaren.chunk.IArray;
import com.selsaren.chunk.IArrayReader;
import com.selsaren.store.IChunkFactory;

import java.io.Serializable;
import java.util.List;

/**
 * An aggregation of source fields into one aggregated column.
 */
public interface IGenericAggregation extends Serializable {

	/** @return the type of the aggregated values */
	int getAggregatedDataType();

	/** @return the identifiers of the aggregated source fields */
	List<String> getSourceIdentifiers();

	/**
	 * @param sources the source columns, in the order of {@link #getSourceIdentifiers()}
	 * @param destination the aggregated column
	 * @return the binding that aggregates source rows into destination rows
	 */
	IAggregationBinding bindSources(IArrayReader[] sources, IArray destination);

	/**
	 * @param source a column of aggregates of this aggregation
	 * @param destination the aggregated column
	 * @return the binding that merges source aggregates into destination rows
	 */
	IAggregationBinding bindAggregates(IArrayReader source, IArray destination);

	/**
	 * @param isTransient whether the chunks are transient
	 * @param allocationSettings the allocation settings of the column, may be null
	 * @return the factory of the chunks that hold the aggregates
	 */
	<K> IChunkFactory<K> createChunkFactory(boolean isTransient, IAllocationSettings allocationSettings);
}
