package com.selsaren.pivot.agg;

import com.selsaren.agg.IAggregationBinding;
import com.selsaren.agg.IGenericAggregation;
import com.selsaren.chunk.IArrayReader;
import com.selsaren.chunk.IWritableTable;
import com.selsaren.column.IColumnarTable;

import gnu.trove.list.TIntList;

import java.io.Externalizable;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A table of aggregates: one column per measure, plus the count of contributors of each row.
 */
public interface IAggregateStore extends IColumnarTable, IWritableTable, Externalizable {

	boolean isTransient();

	/** @return the indexes of the columns holding off-heap vectors */
	TIntList getOffHeapVectorFields();

	/** @return a new empty store with the same columns */
	IAggregateStore spawn(int chunkSize, boolean isTransient);

	/** @return a new empty store with the same columns */
	IAggregateStore spawn(boolean isTransient);

	/**
	 * Combines this store with other stores.
	 *
	 * @param otherStores the other stores
	 * @param otherToThisPointIndex for each other store, the result row of each of its rows
	 * @param combinedMeasureNames the measures of the result
	 * @param combinedColumnsSize the number of rows of the result
	 * @param aggregateDuplicateAggregates {@code true} to aggregate the rows that several stores fill,
	 *        {@code false} to let the later store overwrite
	 * @return the combined store
	 */
	IAggregateStore combineWith(IAggregateStore[] otherStores,
			int[][] otherToThisPointIndex,
			List<String> combinedMeasureNames,
			int combinedColumnsSize,
			boolean aggregateDuplicateAggregates);

	/** @return {@code true} if the measure was cleared */
	boolean clearMeasure(String measureName);

	/** @return the column of the measure, negative if absent */
	int getMeasureColumnIndex(String measureId);

	/** @return the names of the source fields of the column */
	String[] getColumnInputFieldNames(int columnIdx);

	Set<String> getAvailableMeasures();

	Map<String, IGenericAggregation> getColumnNamesAndAggregations();

	/** @return the number of contributors of the row, 0 for an empty row */
	long count(int row);

	int getCountColumnIndex();

	/** @return a view on the selected measures and the count */
	IAggregateStore filterByName(Collection<String> selectedColumns);

	IAggregationBinding bindSource(IArrayReader source, int column);

	IAggregateStoreBinding bindSource(IColumnarTable source);

	IAggregationBinding bindAggregates(IArrayReader aggregateSource, int column);

	IAggregateStoreBinding bindAggregates(IColumnarTable aggregateStore);

	/** Binds the measures both stores have, and the count if asked. */
	IAggregateStoreBinding partialBindAggregates(IAggregateStore aggregateStore, boolean bindCount);

	int capacity();

	int getChunkSize();

	void ensureCapacity(int capacity);
}
