package com.selsaren.store.part;

import java.util.Collection;

/**
 * Function turning the value of a field into one of {@link #getCardinality()} outputs.
 */
public interface IntIntFunction {

	int compute(int input);

	/** Output of this function from the output of another one it is a function of */
	int compute(IntIntFunction other, int otherOutput);

	boolean isInvertible();

	int inverse(int output);

	int getCardinality();

	/** Whether the output of this function follows from the output of the other one */
	boolean isFunctionOf(IntIntFunction other);

	String toHumanString(Collection<String> fields);

	IPartitioningFunctionDescription getDescription();
}
