/*
 * Describes a store partitioning that combines standalone fields, each with its own partitioning
 * function, with one modulo function hashed over several fields together. The description holds
 * only field names. validate checks those names against a store format, and toPartitioning
 * resolves them to indexes to build the runtime partitioning. The standalone fields form a
 * Cartesian sub-partitioning, and the multi-field modulo function is applied on top of it.
 * Standalone fields pair by position with the inherited functions list.
 */
package com.selsaren.store.part.impl;

import com.selsaren.dic.IWritableDictionary;
import com.ixdaro.tech.core.api.exceptions.ConfigurationException;
import com.selsaren.store.part.IPartitioning;
import com.selsaren.store.part.IPartitioningFormat;
import com.selsaren.store.part.IPartitioningFunctionDescription;
import com.selsaren.store.part.impl.APartitioningWithCartesianAsSubPartitioning.CartesianSubPartitioning;
import com.quartetfs.fwk.IClone;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import lombok.EqualsAndHashCode;

/**
 * Partitioning combining standalone partitioning fields with a modulo function
 * computed on one or several fields.
 *
 *
 */
@EqualsAndHashCode(callSuper = true)
public class MultipleFieldsModuloPartitioningDescription extends PartitioningDescription {

	/**
	 * Description of a modulo function done with 1 or several fields
	 */
	protected final MultipleFieldsModuloFunctionDescription multiFieldModuloFunction;
	/**
	 * Fields used as standalone fields
	 */
	protected final List<String> standaloneFields;

	/**
	 * standaloneFields and standaloneFunctions must line up by index, because toHumanString and
	 * toPartitioning read functions.get(i) for standaloneFields.get(i). The lists are stored as
	 * given, not copied.
	 */
	public MultipleFieldsModuloPartitioningDescription(List<String> fields, List<String> standaloneFields,
			List<IPartitioningFunctionDescription> standaloneFunctions,
			MultipleFieldsModuloFunctionDescription multiFieldModuloFunction) {
		super(fields, standaloneFunctions);
		this.standaloneFields = standaloneFields;
		this.multiFieldModuloFunction = multiFieldModuloFunction;
	}

	public List<String> getStandaloneFields() {
		return standaloneFields;
	}

	public List<IPartitioningFunctionDescription> getStandaloneFunctions() {
		return functions;
	}

	public MultipleFieldsModuloFunctionDescription getMultiFieldFunction() {
		return multiFieldModuloFunction;
	}

	@Override
	public boolean isUsedForPartitioning(String fieldName) {
		// Fields of the modulo function are checked first; any other name falls back to the
		// inherited check over the standalone fields and their functions.
		if (multiFieldModuloFunction.getFields().contains(fieldName)) {
			return true;
		}
		return isUsedForPartitioning(fieldName, standaloneFields, functions);
	}

	@Override
	public MultipleFieldsModuloPartitioningDescription clone() {
		// The three lists are copied into new ArrayLists and the modulo description is cloned, but
		// the function descriptions inside the functions list are shared with the copy.
		return new MultipleFieldsModuloPartitioningDescription(new ArrayList<>(this.fields), new ArrayList<>(this.standaloneFields),
				new ArrayList<>(this.functions), multiFieldModuloFunction.clone());
	}

	@Override
	public String toHumanString() {

		StringBuilder sb = new StringBuilder();
		// Standalone parts come first, each followed by " | ". For example, standalone fields a
		// and b plus modulo 4 over c and d give "<a part> | <b part> | hash4(c,d)". With no
		// standalone fields only "hash4(c,d)" remains, with no leading separator.
		if (!this.standaloneFields.isEmpty()) {
			sb.append(IntStream.range(0, standaloneFields.size())
					.mapToObj(i -> this.functions.get(i).toHumanString(standaloneFields.get(i)))
					.collect(Collectors.joining(" | "))).append(" | ");
		}

		sb.append(this.multiFieldModuloFunction.toHumanString());
		return sb.toString();
	}

	@Override
	public IPartitioning toPartitioning(IPartitioningFormat format,
			Function<String, ? extends IWritableDictionary<?>> dictionaryManager) {

		// Only the standalone fields and functions go into the Cartesian part; the modulo function
		// is resolved against the same format and passed alongside it.
		final CartesianSubPartitioning cartesianPart = PartitioningUtil.createCartesianPartition(
				standaloneFields, functions, format, CartesianSubPartitioning::new);

		return new MultipleFieldsModuloPartitioning(cartesianPart, this.multiFieldModuloFunction.toFunction(format));
	}

	@Override
	public void validate(IPartitioningFormat.IStorePartitioningFormat format) throws ConfigurationException {

		super.validate(format);
		// Standalone and modulo fields are joined into one list so that a name used in both places
		// counts as a duplicate.
		final List<String> allFields = new ArrayList<>(standaloneFields.size() + this.multiFieldModuloFunction.fields.size());
		allFields.addAll(standaloneFields);
		allFields.addAll(this.multiFieldModuloFunction.fields);

		// A set smaller than the list means some name repeats. For example, [a,b] plus [b,c] gives
		// a set of 3 against a list of 4, so validation fails.
		if (new HashSet<>(allFields).size() != allFields.size()) {
			throw new ConfigurationException(
					new StringBuilder("Store ").append(format.getStoreName()).append(": Duplicated fields in provided list ")
							.append(allFields).append(".").toString(),
					"A partitioning field can only be used once to define the partitioning.");
		}

		// Each modulo field must be known to the format, where getRecordFieldIndex returns -1 for
		// an unknown name, and must also pass isValidField.
		for (String fieldName : this.multiFieldModuloFunction.fields) {

			// Validate partitioning fields names
			final int fieldId = format.getRecordFieldIndex(fieldName);

			if (fieldId == -1) {
				throw new ConfigurationException(
						new StringBuilder("Store ").append(format.getStoreName()).append(": Cannot partition on field ").append(fieldName)
								.append(", unknown in ").append(format.getName()).toString(),
						new StringBuilder("Use one field from ").append(format.getAvailableFieldNames()).append(".").toString());
			} else if (!format.isValidField(fieldId)) {
				throw new ConfigurationException(
						new StringBuilder().append("Store ").append(format.getStoreName()).append(": Cannot partition on field ").append(fieldName)
								.append(", invalid for ").append(format.getName())
								.append(". It could be because it is not the key field or the field has no dictionary.").toString(),
						new StringBuilder().append("Use one field from ").append(format.getAvailableFieldNames()).append(".").toString());
			}
		}

	}

	@Override
	public List<IPartitioningFunctionDescription> getPartitioningFunctions() {
		// Always throws, because this partitioning is not a single flat list of functions and the
		// multi-field modulo part has no place in such a list.
		throw new UnsupportedOperationException("Could not get the partitioning functions of a multiple field modulo partitioning."
				+ " Please either use getCartesianSubPartitioningFunctions() or getRootNode() to retrieve the partitioning functions in the Cartesian partitioning part"
				+ " or to retrieve the root node of the partitioning tree.");
	}

	public MultipleFieldsModuloFunctionDescription getMultiFieldModuloFunction() {
		return multiFieldModuloFunction;
	}

	/**
	 * Description of a modulo partitioning with one or several partitioning fields
	 *
	 *
	 */
	@EqualsAndHashCode
	public static class MultipleFieldsModuloFunctionDescription implements IClone<MultipleFieldsModuloFunctionDescription> {

		/**
		 * Field names whose values are hashed together. toFunction resolves them to record indexes
		 * in this list order.
		 */
		protected final List<String> fields;
		protected final int modulo;
		protected static final String FUNCTION_NAME = "hash";

		public MultipleFieldsModuloFunctionDescription(final List<String> fields, final int modulo) {
			super();
			// A modulo below 2 is rejected, so the cardinality reported by getCardinality is
			// always at least 2.
			if (modulo < 2) {
				throw new IllegalArgumentException("You are not allowed to create a modulo " + modulo + " function.");
			}
			this.fields = fields;
			this.modulo = modulo;
		}

		public MultipleFieldsModuloPartitioning.MultipleFieldsModuloFunction toFunction(IPartitioningFormat format) {
			// Names are mapped to record indexes through the format, and the index array is paired
			// with a modulo function built from the same modulo.
			return new MultipleFieldsModuloPartitioning.MultipleFieldsModuloFunction(this.fields.stream().mapToInt(format::getRecordFieldIndex).toArray(),
					PartitioningUtil.createModuloFunction(this.modulo));
		}

		public int getCardinality() {
			return modulo;
		}

		public List<String> getFields() {
			return fields;
		}

		@Override
		public MultipleFieldsModuloFunctionDescription clone() {
			return new MultipleFieldsModuloFunctionDescription(new ArrayList<>(this.fields), this.modulo);
		}

		public String toHumanString() {
			// For example, fields [c,d] with modulo 4 render as "hash4(c,d)".
			return FUNCTION_NAME + this.modulo + this.fields.stream().collect(Collectors.joining(",", "(", ")"));
		}
	}

}
