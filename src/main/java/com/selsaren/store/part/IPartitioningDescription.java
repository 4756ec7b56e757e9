/*
 * Declares how a store is partitioned, checks the declaration against a store's partitioning
 * format, and turns it into an IPartitioning using record field indexes and dictionaries looked up
 * by field name.
 */
package com.selsaren.store.part;

import com.ixdaro.tech.core.api.exceptions.ConfigurationException;
import com.selsaren.dic.IWritableDictionary;

import java.util.List;
import java.util.function.Function;

/**
 * Description of the partitioning of a store.
 */
public interface IPartitioningDescription {

	IPartitioningDescription clone();

	List<IPartitioningFunctionDescription> getPartitioningFunctions();

	List<String> getPartitioningFields();

	IPartitioning toPartitioning(IPartitioningFormat format,
			Function<String, ? extends IWritableDictionary<?>> dictionaryManager);

	void validate(IPartitioningFormat.IStorePartitioningFormat format) throws ConfigurationException;

	boolean isUsedForPartitioning(String fieldName);
}
