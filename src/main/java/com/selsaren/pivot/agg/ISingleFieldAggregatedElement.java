package com.selsaren.pivot.agg;

import java.util.List;

/**
 * A measure that aggregates a single field.
 */
public interface ISingleFieldAggregatedElement extends IAggregatedElement {

	/** @return the name of the aggregated field */
	String getFieldName();

	@Override
	default List<String> getFieldNames() {
		return List.of(getFieldName());
	}
}
