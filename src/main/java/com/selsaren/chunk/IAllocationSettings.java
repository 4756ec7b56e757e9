package com.selsaren.chunk;

/**
 * Settings of the vector allocation of a chunk. Implementations are value objects (used as map keys).
 */
public interface IAllocationSettings {

	/** @return the folder vectors are swapped to, or null to keep them in memory */
	String getSwapDirectory();

	/** @return the type of the components of the vectors */
	int getComponentType();
}
