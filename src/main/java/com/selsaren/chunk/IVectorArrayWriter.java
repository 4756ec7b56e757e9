package com.selsaren.chunk;

/**
 * An array that allocates vectors for its values.
 */
public interface IVectorArrayWriter {

	boolean isTransient();

	IAllocationSettings getAllocationSettings();
}
