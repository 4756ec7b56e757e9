/*
 * Describes a partitioning over a list of fields in which every field is paired with the same
 * shared adaptive function description. toPartitioning resolves the field names to record indices
 * through the given format and builds an AdaptivePartitioning from them. The executable form of
 * the description, AdaptiveFunction, cannot compute, invert or report a cardinality: those calls
 * throw, so callers must not evaluate it as an ordinary int mapping. validate accepts any format,
 * and every field name counts as used for partitioning.
 */
package com.selsaren.store.part.impl;

import com.ixdaro.tech.core.api.exceptions.IxdaRoRuntimeException;
import com.selsaren.dic.IWritableDictionary;
import com.ixdaro.tech.core.api.exceptions.ConfigurationException;
import com.selsaren.store.part.IPartitioning;
import com.selsaren.store.part.IPartitioningDescription;
import com.selsaren.store.part.IPartitioningFormat;
import com.selsaren.store.part.IPartitioningFunctionDescription;
import com.selsaren.store.part.IntIntFunction;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;

import lombok.EqualsAndHashCode;

@EqualsAndHashCode
public final class AdaptivePartitioningDescription implements IPartitioningDescription {

	/**
	 * The string representing an adaptive partitioning
	 */
	public static final String ADAPTIVE_HUMAN_STRING = "Adaptive";

	private final List<String> fields;

	private final List<IPartitioningFunctionDescription> functions;

	/**
	 * Builds one function entry per field, each the shared INSTANCE, so index i of fields and
	 * functions line up; for example fields [a, b] give functions [Adaptive, Adaptive].
	 */
	public AdaptivePartitioningDescription(List<String> fields) {
		this.fields = fields;
		this.functions = new ArrayList<>(fields.size());
		for (int i = 0; i < fields.size(); i++) {
			this.functions.add(AdaptiveFunctionDescription.INSTANCE);
		}
	}

	@Override
	public IPartitioningDescription clone() {
		// The clone keeps the same fields list object, while its functions list is rebuilt by the
		// constructor.
		return new AdaptivePartitioningDescription(this.fields);
	}

	@Override
	public List<IPartitioningFunctionDescription> getPartitioningFunctions() {
		return this.functions;
	}

	@Override
  public List<String> getPartitioningFields() {
    return this.fields;
  }

  @Override
	public IPartitioning toPartitioning(
			IPartitioningFormat format,
			Function<String, ? extends IWritableDictionary<?>> dictionaryManager) {
		// Each field name becomes its index in the record format, in the same order as fields; for
		// example [a, b] could give [3, 0].
		final int[] intFields =
				this.fields.stream().mapToInt(format::getRecordFieldIndex).toArray();
		return new AdaptivePartitioning(intFields);
	}

	@Override
	public void validate(IPartitioningFormat.IStorePartitioningFormat format) throws ConfigurationException {
		// Return immediately, anything is valid
	}

	@Override
	public boolean isUsedForPartitioning(final String fieldName) {
		// Answers true for any name, including one that is not in fields.
		return true;
	}

	/**
	 * Description of an adaptive partitioning.
	 */
	private static class AdaptiveFunctionDescription implements IPartitioningFunctionDescription {

		/**
		 * Shared instance
		 */
		public static final AdaptiveFunctionDescription INSTANCE = new AdaptiveFunctionDescription();

		/**
		 * Name of the function
		 */
		public static final String FUNCTION_NAME = "Adaptive";

		@Override
		public IntIntFunction toFunction() {
			return new AdaptiveFunction();
		}

		@Override
		public String toHumanString(Collection<String> fields) {
			// For fields [a, b] this yields "Adaptive(a, b)".
			return toString() + "(" + String.join(", ", fields) + ")";
		}

		@Override
		public String toString() {
			return FUNCTION_NAME;
		}

		private AdaptiveFunctionDescription() {
			// Empty private constructor
		}

		@Override
		public IPartitioningFunctionDescription clone() {
			// Only the shared instance exists, so clone hands it back instead of copying.
			return INSTANCE;
		}

		@Override
		public boolean equals(Object obj) {
			// Equality is identity with the single instance.
			return obj == INSTANCE;
		}
	}

	/**
	 * Actual execution of an adaptive function
	 */
	private static class AdaptiveFunction implements IntIntFunction {

		private static final String EXCEPTION =
				"Cannot compute with adaptive function";

		/**
		 * Every computing method throws, so this function only describes the partitioning and
		 * cannot map values.
		 */
		@Override
		public int compute(int input) {
			throw new IxdaRoRuntimeException(EXCEPTION);
		}

		@Override
		public int compute(IntIntFunction other, int otherOutput) {
			throw new IxdaRoRuntimeException(EXCEPTION);
		}

		@Override
		public boolean isInvertible() {
			// Reporting false here is consistent with inverse always throwing.
			return false;
		}

		@Override
		public int inverse(int output) {
			throw new IxdaRoRuntimeException(EXCEPTION);
		}

		@Override
		public int getCardinality() {
			throw new IxdaRoRuntimeException(EXCEPTION);
		}

		@Override
		public boolean isFunctionOf(IntIntFunction other) {
			return false;
		}

		@Override
		public String toHumanString(Collection<String> fields) {
			return getDescription().toHumanString(fields);
		}

		@Override
		public IPartitioningFunctionDescription getDescription() {
			return AdaptiveFunctionDescription.INSTANCE;
		}
	}
}
