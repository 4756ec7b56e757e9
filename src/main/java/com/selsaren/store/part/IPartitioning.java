package com.selsaren.store.part;

import com.selsaren.chunk.IArrayReader;
import com.selsaren.monitoring.statistic.memory.IMemoryStatistic;

import gnu.trove.map.TIntIntMap;
import gnu.trove.set.TIntSet;

import java.io.Serializable;

/**
 * Splits records into partitions from the values of some of their fields. Fields are record
 * indexes; field values are the ints the record holds for them.
 */
public interface IPartitioning extends Serializable {

	/** Number of partitions */
	int getCardinality();

	/** Highest partition id, -1 when there is no partition yet */
	int getMaxPartitionId();

	IMemoryStatistic getMemoryStatistic();

	<T> T accept(IPartitioningVisitor<T> visitor);

	/** Partition of a record */
	int getPartitionId(IArrayReader record);

	/**
	 * Partition of this partitioning holding the partition {@code otherPartitionId} of {@code other}.
	 *
	 * @param fieldMapping from the fields of {@code other} to the fields of this partitioning
	 */
	@Deprecated
	int getPartitionId(IPartitioning other, TIntIntMap fieldMapping, int otherPartitionId);

	int[] getPartitioningFields();

	/** Whether each partition of {@code other} lies in one partition of this partitioning */
	@Deprecated
	boolean isImpliedBy(IPartitioning other, TIntIntMap fieldMapping);

	/** Whether knowing the values of these fields leaves out some partitions */
	boolean canSkipPartitions(int[] fields);

	/** Whether each partition holds one value of this field */
	boolean isPartitionedByValue(int field);

	/** A new map of the fields partitioned by value to their value in this partition */
	TIntIntMap getPartitionedByValueMap(int partitionId);

	/** Partitions that may hold records with these values of these fields */
	TIntSet getPossiblePartitionIds(int[] fields, int[] values);

	/** The partitioning fields among these fields a reduced partitioning can keep */
	int[] canBeReduced(int[] fields);

	/** A partitioning on the selected fields only, each partition of this one lying in one of it */
	IPartitioning createReducedPartitioning(int[] selectedFields);

	/** The same partitioning on other field indexes */
	IPartitioning translate(TIntIntMap fieldMapping);

	/** The same partitioning, knowing only the fields of the mapping (translated) */
	IPartitioning translateAndHide(TIntIntMap fieldMapping);

	String toHumanString(IFieldNameSupplier fieldNameSupplier);
}
