package com.selsaren.store.part.impl;

import com.selsaren.store.part.IPartitioningFormat;
import com.selsaren.store.part.IPartitioningFunctionDescription;
import com.selsaren.store.part.IntIntFunction;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.function.BiFunction;

import lombok.EqualsAndHashCode;

/**
 * Builds partitionings and partitioning functions.
 */
public final class PartitioningUtil {

	private PartitioningUtil() {
	}

	/**
	 * Applies the factory to the record indexes of the fields and to the functions the descriptions
	 * build, the i-th function going with the i-th field.
	 */
	public static <P> P createCartesianPartition(List<String> fields, List<IPartitioningFunctionDescription> functions,
			IPartitioningFormat format, BiFunction<int[], IntIntFunction[], P> factory) {
		final int[] fieldIndexes = new int[functions.size()];
		final IntIntFunction[] intFunctions = new IntIntFunction[functions.size()];
		for (int i = 0; i < fieldIndexes.length; i++) {
			fieldIndexes[i] = format.getRecordFieldIndex(fields.get(i));
			intFunctions[i] = functions.get(i).toFunction();
		}
		return factory.apply(fieldIndexes, intFunctions);
	}

	/** Function sending a value to its remainder by the modulo, between 0 and modulo - 1 */
	public static IntIntFunction createModuloFunction(int modulo) {
		return new ModuloFunction(modulo);
	}

	/**
	 * Modulo function, its own description.
	 */
	@EqualsAndHashCode
	static final class ModuloFunction implements IntIntFunction, IPartitioningFunctionDescription, Serializable {

		private static final long serialVersionUID = 1L;

		private final int modulo;

		ModuloFunction(int modulo) {
			this.modulo = modulo;
		}

		@Override
		public int compute(int input) {
			return Math.floorMod(input, modulo);
		}

		@Override
		public int compute(IntIntFunction other, int otherOutput) {
			// other is a modulo by a multiple of this one
			return otherOutput % modulo;
		}

		@Override
		public boolean isInvertible() {
			return false;
		}

		@Override
		public int inverse(int output) {
			throw new UnsupportedOperationException("A modulo function has no inverse");
		}

		@Override
		public int getCardinality() {
			return modulo;
		}

		@Override
		public boolean isFunctionOf(IntIntFunction other) {
			// x mod n follows from x mod m when n divides m
			return other instanceof ModuloFunction && ((ModuloFunction) other).modulo % modulo == 0;
		}

		@Override
		public String toHumanString(Collection<String> fields) {
			return "modulo" + modulo + "(" + String.join(",", fields) + ")";
		}

		@Override
		public IPartitioningFunctionDescription getDescription() {
			return this;
		}

		@Override
		public IntIntFunction toFunction() {
			return this;
		}

		@Override
		public ModuloFunction clone() {
			return this;
		}
	}
}
