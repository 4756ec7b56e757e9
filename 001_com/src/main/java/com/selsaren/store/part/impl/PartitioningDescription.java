package com.selsaren.store.part.impl;

import com.ixdaro.tech.core.api.exceptions.ConfigurationException;
import com.selsaren.dic.IWritableDictionary;
import com.selsaren.store.part.IPartitioning;
import com.selsaren.store.part.IPartitioningDescription;
import com.selsaren.store.part.IPartitioningFormat;
import com.selsaren.store.part.IPartitioningFunctionDescription;
import com.selsaren.store.part.impl.APartitioningWithCartesianAsSubPartitioning.CartesianSubPartitioning;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import lombok.EqualsAndHashCode;

/**
 * Cartesian partitioning: the i-th function applies to the i-th field.
 */
@EqualsAndHashCode
public class PartitioningDescription implements IPartitioningDescription {

	protected final List<String> fields;

	protected final List<IPartitioningFunctionDescription> functions;

	public PartitioningDescription(List<String> fields, List<IPartitioningFunctionDescription> functions) {
		this.fields = fields;
		this.functions = functions;
	}

	@Override
	public List<IPartitioningFunctionDescription> getPartitioningFunctions() {
		return functions;
	}

	@Override
	public List<String> getPartitioningFields() {
		return fields;
	}

	@Override
	public IPartitioning toPartitioning(IPartitioningFormat format,
			Function<String, ? extends IWritableDictionary<?>> dictionaryManager) {
		return PartitioningUtil.createCartesianPartition(fields, functions, format, CartesianSubPartitioning::new);
	}

	@Override
	public void validate(IPartitioningFormat.IStorePartitioningFormat format) throws ConfigurationException {
		if (new HashSet<>(fields).size() != fields.size()) {
			throw new ConfigurationException("Store " + format.getStoreName() + ": Duplicated fields in provided list " + fields + ".",
					"A partitioning field can only be used once to define the partitioning.");
		}
		for (String fieldName : fields) {
			final int fieldId = format.getRecordFieldIndex(fieldName);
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

	@Override
	public boolean isUsedForPartitioning(String fieldName) {
		return isUsedForPartitioning(fieldName, fields, functions);
	}

	/** Whether the field has a function in these lists */
	protected boolean isUsedForPartitioning(String fieldName, List<String> fields, List<IPartitioningFunctionDescription> functions) {
		final int index = fields.indexOf(fieldName);
		return index >= 0 && index < functions.size();
	}

	@Override
	public PartitioningDescription clone() {
		return new PartitioningDescription(new ArrayList<>(fields),
				functions.stream().map(IPartitioningFunctionDescription::clone).collect(Collectors.toList()));
	}

	public String toHumanString() {
		return IntStream.range(0, functions.size())
				.mapToObj(i -> functions.get(i).toHumanString(fields.get(i)))
				.collect(Collectors.joining(" | "));
	}
}
