/*
 * Appends one combined dimension after the Cartesian ones, so its output weighs the product of all
 * Cartesian cardinalities. For example, cardinalities 3 and a modulo of 4 give weights 1 and 3 and
 * 12 partitions. The inherited code folds the fields' values into one int and passes it to the
 * wrapped modulo function.
 */
package com.selsaren.store.part.impl;

import com.selsaren.store.part.IPartitioningFunctionDescription;
import com.selsaren.store.part.IntIntFunction;
import com.selsaren.store.part.impl.MultipleFieldsModuloPartitioningDescription.MultipleFieldsModuloFunctionDescription;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.stream.Collectors;

import lombok.EqualsAndHashCode;

/**
 * A Cartesian partitioning with a last dimension: a modulo of the values of several fields
 * combined.
 */
public class MultipleFieldsModuloPartitioning extends APartitioningWithCartesianAsSubPartitioning {

	private static final long serialVersionUID = 1L;

	public MultipleFieldsModuloPartitioning(CartesianSubPartitioning cartesian, MultipleFieldsModuloFunction function) {
		super(append(cartesian.dimensionFields, function.fieldIndexes), append(cartesian.functions, function));
	}

	private static <T> T[] append(T[] array, T last) {
		final T[] result = Arrays.copyOf(array, array.length + 1);
		result[array.length] = last;
		return result;
	}

	/**
	 * Modulo of the values of several fields combined.
	 */
	@EqualsAndHashCode(of = "modulo")
	public static class MultipleFieldsModuloFunction implements IntIntFunction, Serializable {

		private static final long serialVersionUID = 1L;

		protected final int[] fieldIndexes;

		/**
		 * Equality and hash use only modulo, so functions over different fields with an equal
		 * modulo compare equal.
		 */
		protected final IntIntFunction modulo;

		public MultipleFieldsModuloFunction(int[] fieldIndexes, IntIntFunction modulo) {
			this.fieldIndexes = fieldIndexes;
			this.modulo = modulo;
		}

		@Override
		public int compute(int input) {
			return modulo.compute(input);
		}

		@Override
		public int compute(IntIntFunction other, int otherOutput) {
			// Throws ClassCastException unless other is a MultipleFieldsModuloFunction;
			// isFunctionOf checks that case first.
			return modulo.compute(((MultipleFieldsModuloFunction) other).modulo, otherOutput);
		}

		@Override
		public boolean isInvertible() {
			// Many field combinations share one output, so these fields are never partitioned by
			// value.
			return false;
		}

		@Override
		public int inverse(int output) {
			throw new UnsupportedOperationException("A modulo of several fields has no inverse");
		}

		@Override
		public int getCardinality() {
			return modulo.getCardinality();
		}

		@Override
		public boolean isFunctionOf(IntIntFunction other) {
			return other instanceof MultipleFieldsModuloFunction
					&& modulo.isFunctionOf(((MultipleFieldsModuloFunction) other).modulo);
		}

		@Override
		public String toHumanString(Collection<String> fields) {
			// For example, modulo 4 on [a, b] gives "hash4(a,b)".
			return MultipleFieldsModuloFunctionDescription.FUNCTION_NAME + getCardinality()
					+ fields.stream().collect(Collectors.joining(",", "(", ")"));
		}

		@Override
		public IPartitioningFunctionDescription getDescription() {
			// Returns the wrapped modulo's description, which carries no field indexes.
			return modulo.getDescription();
		}
	}
}
