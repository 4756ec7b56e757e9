/*
 * Describes one partitioning function: it builds the IntIntFunction and prints itself over field
 * names, the one-field form wrapping the name in a list.
 */
package com.selsaren.store.part;

import java.util.Collection;
import java.util.List;

/**
 * Description of a partitioning function.
 */
public interface IPartitioningFunctionDescription {

	IntIntFunction toFunction();

	String toHumanString(Collection<String> fields);

	default String toHumanString(String field) {
		return toHumanString(List.of(field));
	}

	IPartitioningFunctionDescription clone();
}
