/*
 * Names fields by the decimal text of their index, through one shared stateless instance.
 */
package com.selsaren.store.part.impl;

import com.selsaren.store.part.IFieldNameSupplier;

/**
 * Names each field by its index.
 */
public final class PositionToStringFieldSupplier implements IFieldNameSupplier {

	public static final PositionToStringFieldSupplier INSTANCE = new PositionToStringFieldSupplier();

	private PositionToStringFieldSupplier() {
	}

	@Override
	public String apply(int fieldIndex) {
		// Index 3 yields the name "3".
		return String.valueOf(fieldIndex);
	}
}
