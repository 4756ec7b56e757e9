package com.selsaren.store.part;

/**
 * Gives the name of a field from its index.
 */
@FunctionalInterface
public interface IFieldNameSupplier {

	String apply(int fieldIndex);
}
