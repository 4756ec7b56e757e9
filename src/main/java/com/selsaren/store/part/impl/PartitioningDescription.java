/*
 * Holds the field names and function descriptions that a store partitioning is declared with,
 * pairing them by position. validate checks the names against a store's format, while subclasses
 * supply the conversion and the clone.
 */
package com.selsaren.store.part.impl;

import com.ixdaro.tech.core.api.exceptions.ConfigurationException;
import com.selsaren.store.part.IPartitioningDescription;
import com.selsaren.store.part.IPartitioningFormat;
import com.selsaren.store.part.IPartitioningFunctionDescription;

import java.util.HashSet;
import java.util.List;

import lombok.EqualsAndHashCode;

/**
 * Partitioning description whose i-th function applies to the i-th field.
 */
@EqualsAndHashCode
public abstract class PartitioningDescription implements IPartitioningDescription {

	protected final List<String> fields;

	protected final List<IPartitioningFunctionDescription> functions;

	protected PartitioningDescription(List<String> fields, List<IPartitioningFunctionDescription> functions) {
		this.fields = fields;
		this.functions = functions;
	}

	@Override
	public List<String> getPartitioningFields() {
		// Returns the list held, not a copy.
		return fields;
	}

	@Override
	public void validate(IPartitioningFormat.IStorePartitioningFormat format) throws ConfigurationException {
		// A set smaller than the list means a repeated name: [a, b, a] gives 2 against 3 and
		// fails.
		if (new HashSet<>(fields).size() != fields.size()) {
			throw new ConfigurationException("Store " + format.getStoreName() + ": Duplicated fields in provided list " + fields + ".",
					"A partitioning field can only be used once to define the partitioning.");
		}
		for (String fieldName : fields) {
			final int fieldId = format.getRecordFieldIndex(fieldName);
			// Checks run in list order, so the first unknown or invalid field is the one reported.
			if (fieldId == -1) {
				throw new ConfigurationException("Store " + format.getStoreName() + ": Cannot partition on field " + fieldName
						+ ", unknown in " + format.getName(), "Use one field from " + format.getAvailableFieldNames() + ".");
			} else if (!format.isValidField(fieldId)) {
				throw new ConfigurationException("Store " + format.getStoreName() + ": Cannot partition on field " + fieldName
						+ ", invalid for " + format.getName() + ". It could be because it is not the key field or the field has no dictionary.",
						"Use one field from " + format.getAvailableFieldNames() + ".");
			}
		}
	}

	/** Whether the field has a function in these lists */
	protected boolean isUsedForPartitioning(String fieldName, List<String> fields, List<IPartitioningFunctionDescription> functions) {
		final int index = fields.indexOf(fieldName);
		// Pairs by position: with fields [a, b, c] and two functions, c is not used. indexOf finds
		// only the first occurrence.
		return index >= 0 && index < functions.size();
	}

	@Override
	public abstract PartitioningDescription clone();

	public abstract String toHumanString();
}
