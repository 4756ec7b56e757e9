package com.ixdaro.agg;

import com.selsaren.agg.IGenericAggregation;
import com.selsaren.chunk.IArrayReader;
import com.selsaren.serialization.SerializableFunction;

/**
 * An aggregation written by the user: its aggregates are buffers of values, turned into the
 * aggregated value on read.
 */
public interface IUserDefinedAggregation extends IGenericAggregation {

	/** @return the function that turns an aggregation buffer into the aggregated value */
	SerializableFunction<IArrayReader, ?> getTerminateFunction();

	/** @return the types of the values of an aggregation buffer */
	int[] getBufferTypes();
}
