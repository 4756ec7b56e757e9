/*
 * Assigns partition ids on demand. The first time a combination of field values is seen,
 * partitionOf appends it to partitionValues and records its index in partitionIds, keeping the two
 * structures inverse of each other. The partition count therefore grows as records arrive, and
 * methods reading the list synchronize with partitionOf. Deriving an id from another partitioning
 * works only through fields that partitioning fixes by value, and may itself create a new
 * partition.
 */
package com.selsaren.store.part.impl;

import com.selsaren.chunk.IArrayReader;
import com.selsaren.monitoring.statistic.memory.IMemoryStatistic;
import com.selsaren.monitoring.statistic.memory.impl.DefaultMemoryStatistic;
import com.selsaren.store.part.IFieldNameSupplier;
import com.selsaren.store.part.IPartitioning;
import com.selsaren.store.part.IPartitioningVisitor;
import com.selsaren.trove.impl.QIntIntHashMap;

import gnu.trove.map.TIntIntMap;
import gnu.trove.set.TIntSet;
import gnu.trove.set.hash.TIntHashSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Partitioning by value: each new combination of values of the fields gets the next partition id.
 */
public class AdaptivePartitioning implements IPartitioning {

	private static final long serialVersionUID = 1L;

	protected final int[] fields;

	/** Values of the fields in each partition, by partition id */
	protected final List<List<Integer>> partitionValues;

	protected final Map<List<Integer>, Integer> partitionIds = new HashMap<>();

	public AdaptivePartitioning(int[] fieldIndexes) {
		this(fieldIndexes, List.of());
	}

	protected AdaptivePartitioning(int[] fields, List<List<Integer>> partitionValues) {
		this.fields = fields;
		// The outer list is copied, so a translated partitioning keeps the same ids without seeing
		// later additions; ids are list indexes.
		this.partitionValues = new ArrayList<>(partitionValues);
		for (int i = 0; i < partitionValues.size(); i++) {
			partitionIds.put(partitionValues.get(i), i);
		}
	}

	/** Partition of these values, created when they are first seen */
	protected synchronized int partitionOf(List<Integer> values) {
		// Ids follow first sight: values (7, 1), (3, 1), (7, 1) get ids 0, 1, 0.
		return partitionIds.computeIfAbsent(values, v -> {
			partitionValues.add(v);
			return partitionValues.size() - 1;
		});
	}

	@Override
	public synchronized int getCardinality() {
		return partitionValues.size();
	}

	@Override
	public int getMaxPartitionId() {
		// Before any partition exists the cardinality is 0, so this returns -1.
		return getCardinality() - 1;
	}

	@Override
	public IMemoryStatistic getMemoryStatistic() {
		return new DefaultMemoryStatistic.Builder().withName("Partitioning").withCreatorClasses(getClass()).build();
	}

	@Override
	public <T> T accept(IPartitioningVisitor<T> visitor) {
		return visitor.visit(this);
	}

	@Override
	public int getPartitionId(IArrayReader record) {
		// Asking for a record's id can create a partition; values are taken in the order of this
		// partitioning's fields.
		return partitionOf(Arrays.stream(fields).mapToObj(record::readInt).collect(Collectors.toList()));
	}

	@Override
	public int getPartitionId(IPartitioning other, TIntIntMap fieldMapping, int otherPartitionId) {
		if (!isImpliedBy(other, fieldMapping)) {
			throw new IllegalArgumentException(toHumanString(PositionToStringFieldSupplier.INSTANCE)
					+ " is not implied by " + other.toHumanString(PositionToStringFieldSupplier.INSTANCE));
		}
		final TIntIntMap otherValues = other.getPartitionedByValueMap(otherPartitionId);
		// Inverts the mapping to go from a field of this partitioning to the field of other it
		// comes from.
		final TIntIntMap otherFields = new QIntIntHashMap(fieldMapping.values(), fieldMapping.keys());
		// The values come from other's partition and may form a combination never seen before,
		// which then gets a new id.
		return partitionOf(Arrays.stream(fields).mapToObj(f -> otherValues.get(otherFields.get(f))).collect(Collectors.toList()));
	}

	@Override
	public int[] getPartitioningFields() {
		return fields.clone();
	}

	@Override
	public boolean isImpliedBy(IPartitioning other, TIntIntMap fieldMapping) {
		// Each field must be a field of other partitioned by value
		final TIntIntMap otherFields = new QIntIntHashMap(fieldMapping.values(), fieldMapping.keys());
		return Arrays.stream(fields).allMatch(f -> otherFields.containsKey(f) && other.isPartitionedByValue(otherFields.get(f)));
	}

	@Override
	public boolean canSkipPartitions(int[] fields) {
		// Knowing any one field of this partitioning is enough, since each partition holds one
		// value of it.
		return canBeReduced(fields).length > 0;
	}

	@Override
	public boolean isPartitionedByValue(int field) {
		return APartitioningWithCartesianAsSubPartitioning.indexOf(fields, field) >= 0;
	}

	@Override
	public synchronized TIntIntMap getPartitionedByValueMap(int partitionId) {
		return new QIntIntHashMap(fields, partitionValues.get(partitionId).stream().mapToInt(Integer::intValue).toArray());
	}

	@Override
	public synchronized TIntSet getPossiblePartitionIds(int[] fields, int[] values) {
		final TIntSet result = new TIntHashSet();
		for (int id = 0; id < partitionValues.size(); id++) {
			final List<Integer> partition = partitionValues.get(id);
			boolean possible = true;
			for (int i = 0; i < fields.length; i++) {
				final int k = APartitioningWithCartesianAsSubPartitioning.indexOf(this.fields, fields[i]);
				// A queried field outside this partitioning does not constrain the result.
				// Partitions are only listed, never created, so unseen values give an empty set:
				// with partitions 0:(7,1) and 1:(3,1) on fields a, b, a = 7 gives {0}.
				possible &= k < 0 || partition.get(k) == values[i];
			}
			if (possible) {
				result.add(id);
			}
		}
		return result;
	}

	@Override
	public int[] canBeReduced(int[] fields) {
		return Arrays.stream(this.fields).filter(f -> APartitioningWithCartesianAsSubPartitioning.indexOf(fields, f) >= 0).toArray();
	}

	@Override
	public IPartitioning createReducedPartitioning(int[] selectedFields) {
		// The reduced partitioning starts with no partition, and its ids are assigned anew,
		// unrelated to these.
		return new AdaptivePartitioning(selectedFields);
	}

	@Override
	public synchronized IPartitioning translate(TIntIntMap fieldMapping) {
		final int[] translated = APartitioningWithCartesianAsSubPartitioning.map(fields, fieldMapping);
		if (translated == null) {
			throw new IllegalArgumentException("Missing mapping for a field of " + Arrays.toString(fields));
		}
		return new AdaptivePartitioning(translated, partitionValues);
	}

	@Override
	public IPartitioning translateAndHide(TIntIntMap fieldMapping) {
		return PartiallyKnownPartitioning.from(this, fieldMapping);
	}

	@Override
	public String toHumanString(IFieldNameSupplier fieldNameSupplier) {
		return AdaptivePartitioningDescription.ADAPTIVE_HUMAN_STRING
				+ Arrays.stream(fields).mapToObj(fieldNameSupplier::apply).collect(Collectors.joining(", ", "(", ")"));
	}
}
