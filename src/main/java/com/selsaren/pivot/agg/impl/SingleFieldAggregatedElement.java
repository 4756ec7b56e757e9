package com.selsaren.pivot.agg.impl;

import com.selsaren.agg.IGenericAggregationFunction;
import com.selsaren.pivot.agg.ISingleFieldAggregatedElement;

import lombok.ToString;
import lombok.Value;
import lombok.experimental.NonFinal;

/**
 * toString shows only the name, while equals and hashCode still cover all four fields.
 */
@Value
@NonFinal
@ToString(of = "name")
public class SingleFieldAggregatedElement implements ISingleFieldAggregatedElement {

	/** Name of the aggregated field. */
	String name;

	/** Name of the aggregated field on which the transition function is to be applied. */
	String fieldName;

	/** Expected data type of the aggregated element. */
	int dataType;

	/**
	 * Function to aggregate all the leaf elements. The function has no concern about the index, but the inputs are
	 * guaranteed to be in the index order and the outputs must follow that order.
	 */
	IGenericAggregationFunction aggregationFunction;

	/**
	 * Resolves the aggregation function from its registry key instead of taking a function
	 * instance.
	 */
	public static SingleFieldAggregatedElement fromRegistry(String name,
															String fieldName,
															int dataType,
															String functionKey) {
		// What an unknown key yields is decided by getFunction, not here.
		IGenericAggregationFunction function = IGenericAggregationFunction.getFunction(functionKey);
		return new SingleFieldAggregatedElement(name, fieldName, dataType, function);
	}

	/**
	 * Constructor with explicitly referenced function.
	 */
	public SingleFieldAggregatedElement(String name,
										String fieldName,
										int dataType,
										IGenericAggregationFunction aggregationFunction) {

		this.name = name;
		this.fieldName = fieldName;
		this.dataType = dataType;
		this.aggregationFunction = aggregationFunction;
	}
}
