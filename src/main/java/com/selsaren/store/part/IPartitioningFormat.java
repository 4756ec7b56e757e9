package com.selsaren.store.part;

import java.util.Collection;

/**
 * Where the fields a partitioning names are found in records.
 */
public interface IPartitioningFormat {

	/** Index of the field in records, -1 when unknown */
	int getRecordFieldIndex(String fieldName);

	/**
	 * Partitioning format of a store.
	 */
	interface IStorePartitioningFormat extends IPartitioningFormat {

		String getStoreName();

		String getName();

		Collection<String> getAvailableFieldNames();

		/** Whether the store can be partitioned on this field */
		boolean isValidField(int fieldIndex);
	}
}
