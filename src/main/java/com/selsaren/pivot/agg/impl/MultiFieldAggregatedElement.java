package com.selsaren.pivot.agg.impl;

import com.selsaren.agg.IMultiSourceAggregationFunction;
import com.selsaren.pivot.agg.IMultiFieldAggregatedElement;

import java.util.List;

import lombok.Value;
import lombok.experimental.NonFinal;

@Value
@NonFinal
public class MultiFieldAggregatedElement implements IMultiFieldAggregatedElement {

	/** Name of the aggregated field. */
	String name;

	/** Names of the aggregated field on which the aggregation function is to be applied. */
	List<String> fieldNames;

	/** Expected data type of the aggregated element. */
	int dataType;

	/**
	 * Function to aggregate all the leaf elements. The function has no concern about the index, but the inputs are
	 * guaranteed to be in the index order and the outputs must follow that order.
	 */
	IMultiSourceAggregationFunction aggregationFunction;


	/**
	 * The field name list is stored as given, so later changes the caller makes to it are visible
	 * here.
	 */
	public MultiFieldAggregatedElement(String name,
									   List<String> fieldNames,
									   int dataType,
									   IMultiSourceAggregationFunction aggregationFunction) {

		this.name = name;
		this.fieldNames = fieldNames;
		this.dataType = dataType;
		this.aggregationFunction = aggregationFunction;
	}
}
