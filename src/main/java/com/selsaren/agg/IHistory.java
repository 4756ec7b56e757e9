package com.selsaren.agg;

import java.io.Serializable;

/**
 * The values that contributed to one aggregate, from which its content is computed.
 */
public interface IHistory extends Serializable {

	/**
	 * @param disaggregate {@code true} to remove the values, {@code false} to add them
	 * @param fieldValue the values of the source fields
	 */
	void contribute(boolean disaggregate, Object... fieldValue);

	/** @return the aggregated value */
	Object getContent();

	/**
	 * @param disaggregate {@code true} to remove the other history, {@code false} to add it
	 * @param historyToMerge the other history
	 */
	void merge(boolean disaggregate, IHistory historyToMerge);

	/** @return an independent copy of this history */
	IHistory clone();
}
