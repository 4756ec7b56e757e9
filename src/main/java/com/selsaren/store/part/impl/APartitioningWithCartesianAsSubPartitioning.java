/*
 * Maps records to partition ids and back by treating each dimension's output as one digit of a
 * mixed-base number. The constructor derives the weights once, and getPartitionId, output and
 * getPossiblePartitionIds all rely on them, so the order of dimensions fixes every id. Comparisons
 * with another partitioning match dimensions one by one through impliedBy, which only recognises
 * instances of this class. Reduction and translation build a new CartesianSubPartitioning, which
 * recomputes the weights.
 */
package com.selsaren.store.part.impl;

import com.selsaren.chunk.IArrayReader;
import com.selsaren.monitoring.statistic.memory.IMemoryStatistic;
import com.selsaren.monitoring.statistic.memory.impl.DefaultMemoryStatistic;
import com.selsaren.store.part.IFieldNameSupplier;
import com.selsaren.store.part.IPartitioning;
import com.selsaren.store.part.IPartitioningVisitor;
import com.selsaren.store.part.IntIntFunction;
import com.selsaren.trove.impl.QIntIntHashMap;

import gnu.trove.map.TIntIntMap;
import gnu.trove.set.TIntSet;
import gnu.trove.set.hash.TIntHashSet;

import java.util.Arrays;
import java.util.function.IntUnaryOperator;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import lombok.EqualsAndHashCode;

/**
 * Partitioning made of dimensions, the Cartesian dimensions first: each dimension applies its
 * function to the value of its fields (one field for a Cartesian dimension), and a partition is one
 * output of every dimension. The partition id counts the outputs with mixed bases: the output of
 * dimension d weighs the product of the cardinalities before it.
 */
@EqualsAndHashCode
public abstract class APartitioningWithCartesianAsSubPartitioning implements IPartitioning {

	private static final long serialVersionUID = 1L;

	/** Fields of each dimension */
	protected final int[][] dimensionFields;

	/** Function of each dimension */
	protected final IntIntFunction[] functions;

	/** Weight of the output of each dimension in a partition id */
	protected final int[] weights;

	protected final int cardinality;

	protected APartitioningWithCartesianAsSubPartitioning(int[][] dimensionFields, IntIntFunction[] functions) {
		this.dimensionFields = dimensionFields;
		this.functions = functions;
		this.weights = new int[functions.length];
		// Weights are running products of cardinalities: with cardinalities 3, 4 and 2 the weights
		// are 1, 3 and 12 and the cardinality is 24. With no dimension the product stays 1, giving
		// one partition with id 0.
		int product = 1;
		for (int d = 0; d < functions.length; d++) {
			weights[d] = product;
			// multiplyExact throws ArithmeticException if the partition count would overflow an
			// int, instead of wrapping.
			product = Math.multiplyExact(product, functions[d].getCardinality());
		}
		this.cardinality = product;
	}

	/** Output of dimension d in a partition */
	protected int output(int d, int partitionId) {
		// Reads back one digit: with weights 1, 3, 12 and cardinalities 3, 4, 2, id 17 gives 17 %
		// 3 = 2, then 17 / 3 % 4 = 1, then 17 / 12 % 2 = 1, and 2 + 1*3 + 1*12 = 17.
		return partitionId / weights[d] % functions[d].getCardinality();
	}

	/** Input of the function of dimension d: the value of its field, or of its fields combined */
	protected int input(int d, IntUnaryOperator valueOfField) {
		int input = 0;
		for (int field : dimensionFields[d]) {
			// The fold follows the order of the dimension's fields. For a one-field dimension it
			// passes the raw value unchanged (0 * 31 + v). With values 2 and 5 the input is 31 * 2
			// + 5 = 67, and int overflow wraps.
			input = 31 * input + valueOfField.applyAsInt(field);
		}
		return input;
	}

	/** Whether all the fields of dimension d are in the array */
	protected boolean allIn(int d, int[] fields) {
		return Arrays.stream(dimensionFields[d]).allMatch(f -> indexOf(fields, f) >= 0);
	}

	protected static int indexOf(int[] array, int value) {
		for (int i = 0; i < array.length; i++) {
			if (array[i] == value) {
				return i;
			}
		}
		return -1;
	}

	/** The fields through the mapping, null when one is not mapped */
	protected static int[] map(int[] fields, TIntIntMap fieldMapping) {
		final int[] mapped = new int[fields.length];
		for (int i = 0; i < fields.length; i++) {
			// A single unmapped field makes the whole dimension unusable, which callers detect
			// from the null result.
			if (!fieldMapping.containsKey(fields[i])) {
				return null;
			}
			mapped[i] = fieldMapping.get(fields[i]);
		}
		return mapped;
	}

	/** Dimension of other whose output gives the output of dimension d, -1 if none */
	protected int impliedBy(int d, IPartitioning other, TIntIntMap fieldMapping) {
		if (other instanceof APartitioningWithCartesianAsSubPartitioning) {
			final APartitioningWithCartesianAsSubPartitioning o = (APartitioningWithCartesianAsSubPartitioning) other;
			for (int e = 0; e < o.functions.length; e++) {
				// The mapped fields must equal this dimension's fields in the same order, since
				// the combined input depends on order; a null from map never matches.
				if (Arrays.equals(dimensionFields[d], map(o.dimensionFields[e], fieldMapping))
						&& functions[d].isFunctionOf(o.functions[e])) {
					return e;
				}
			}
		}
		return -1;
	}

	@Override
	public int getCardinality() {
		return cardinality;
	}

	@Override
	public int getMaxPartitionId() {
		return cardinality - 1;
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
		int partitionId = 0;
		for (int d = 0; d < functions.length; d++) {
			// The sum is a valid id only when each output lies below its own dimension's
			// cardinality.
			partitionId += weights[d] * functions[d].compute(input(d, record::readInt));
		}
		return partitionId;
	}

	@Override
	public int getPartitionId(IPartitioning other, TIntIntMap fieldMapping, int otherPartitionId) {
		int partitionId = 0;
		for (int d = 0; d < functions.length; d++) {
			final int e = impliedBy(d, other, fieldMapping);
			if (e < 0) {
				// Every dimension needs a match in other; the first unmatched one aborts the whole
				// call.
				throw new IllegalArgumentException(toHumanString(PositionToStringFieldSupplier.INSTANCE)
						+ " is not implied by " + other.toHumanString(PositionToStringFieldSupplier.INSTANCE));
			}
			final APartitioningWithCartesianAsSubPartitioning o = (APartitioningWithCartesianAsSubPartitioning) other;
			// The cast holds because impliedBy finds a dimension only when other is of this class;
			// the output of dimension e in the other id is converted into this dimension's output.
			partitionId += weights[d] * functions[d].compute(o.functions[e], o.output(e, otherPartitionId));
		}
		return partitionId;
	}

	@Override
	public int[] getPartitioningFields() {
		return Arrays.stream(dimensionFields).flatMapToInt(Arrays::stream).toArray();
	}

	@Override
	public boolean isImpliedBy(IPartitioning other, TIntIntMap fieldMapping) {
		return IntStream.range(0, functions.length).allMatch(d -> impliedBy(d, other, fieldMapping) >= 0);
	}

	@Override
	public boolean canSkipPartitions(int[] fields) {
		// A dimension with one output cannot rule anything out, so it needs at least two outputs
		// and all of its fields known.
		return IntStream.range(0, functions.length).anyMatch(d -> allIn(d, fields) && functions[d].getCardinality() > 1);
	}

	@Override
	public boolean isPartitionedByValue(int field) {
		// Only a one-field dimension with an invertible function qualifies; a field inside a
		// combined dimension does not.
		return IntStream.range(0, functions.length)
				.anyMatch(d -> Arrays.equals(dimensionFields[d], new int[] {field}) && functions[d].isInvertible());
	}

	@Override
	public TIntIntMap getPartitionedByValueMap(int partitionId) {
		final TIntIntMap values = new QIntIntHashMap();
		for (int d = 0; d < functions.length; d++) {
			// Other dimensions are left out of the map, so a field missing from it is not fixed by
			// the partition.
			if (dimensionFields[d].length == 1 && functions[d].isInvertible()) {
				values.put(dimensionFields[d][0], functions[d].inverse(output(d, partitionId)));
			}
		}
		return values;
	}

	@Override
	public TIntSet getPossiblePartitionIds(int[] fields, int[] values) {
		// Starts from id 0 and adds one digit per dimension. With cardinalities 3 and 4 and only
		// the first dimension known, with output 2, the set goes {0}, {2}, then {2, 5, 8, 11}.
		TIntSet partitionIds = new TIntHashSet(new int[] {0});
		for (int d = 0; d < functions.length; d++) {
			final TIntSet next = new TIntHashSet();
			final int weight = weights[d];
			if (allIn(d, fields)) {
				// allIn guarantees that each field of the dimension is in fields, so indexOf finds
				// it here.
				final int output = functions[d].compute(input(d, f -> values[indexOf(fields, f)]));
				partitionIds.forEach(id -> next.add(id + weight * output));
			} else {
				final int outputs = functions[d].getCardinality();
				partitionIds.forEach(id -> {
					for (int output = 0; output < outputs; output++) {
						next.add(id + weight * output);
					}
					return true;
				});
			}
			partitionIds = next;
		}
		return partitionIds;
	}

	@Override
	public int[] canBeReduced(int[] fields) {
		return IntStream.range(0, functions.length).filter(d -> allIn(d, fields))
				.flatMap(d -> Arrays.stream(dimensionFields[d])).toArray();
	}

	@Override
	public IPartitioning createReducedPartitioning(int[] selectedFields) {
		// A dimension is kept only when all its fields are selected; the new weights differ, so
		// ids differ from this one's.
		final int[] kept = IntStream.range(0, functions.length).filter(d -> allIn(d, selectedFields)).toArray();
		return new CartesianSubPartitioning(Arrays.stream(kept).mapToObj(d -> dimensionFields[d]).toArray(int[][]::new),
				Arrays.stream(kept).mapToObj(d -> functions[d]).toArray(IntIntFunction[]::new));
	}

	@Override
	public IPartitioning translate(TIntIntMap fieldMapping) {
		final int[][] translated = new int[functions.length][];
		for (int d = 0; d < functions.length; d++) {
			translated[d] = map(dimensionFields[d], fieldMapping);
			if (translated[d] == null) {
				throw new IllegalArgumentException("Missing mapping for a field of " + Arrays.toString(dimensionFields[d]));
			}
		}
		// The result is a CartesianSubPartitioning whatever the subclass of this, keeping the same
		// functions and dimension order, so ids are unchanged.
		return new CartesianSubPartitioning(translated, functions);
	}

	@Override
	public IPartitioning translateAndHide(TIntIntMap fieldMapping) {
		return PartiallyKnownPartitioning.from(this, fieldMapping);
	}

	@Override
	public String toHumanString(IFieldNameSupplier fieldNameSupplier) {
		return IntStream.range(0, functions.length)
				.mapToObj(d -> functions[d].toHumanString(
						Arrays.stream(dimensionFields[d]).mapToObj(fieldNameSupplier::apply).collect(Collectors.toList())))
				.collect(Collectors.joining(" | "));
	}

	/**
	 * Cartesian partitioning: one function per field.
	 */
	public static class CartesianSubPartitioning extends APartitioningWithCartesianAsSubPartitioning {

		private static final long serialVersionUID = 1L;

		public CartesianSubPartitioning(int[] fields, IntIntFunction[] functions) {
			// Wraps each field in its own one-field dimension; fields[i] pairs with functions[i].
			this(Arrays.stream(fields).mapToObj(f -> new int[] {f}).toArray(int[][]::new), functions);
		}

		CartesianSubPartitioning(int[][] dimensionFields, IntIntFunction[] functions) {
			super(dimensionFields, functions);
		}
	}
}
