package com.selsaren.vector;

/**
 * A vector of values of one component type.
 */
public interface IVector {

	int size();

	/** @return the type of the components (see {@code Types}) */
	int getComponentType();

	IRandomAccessVector toRandomAccessVector();
}
