package com.selsaren.pivot.agg.impl;

import com.selsaren.agg.IAggregationBinding;
import com.selsaren.pivot.agg.IAggregateStoreBinding;

/**
 * Joins the bindings of the columns of an aggregate store into one binding of the store.
 */
public final class AggregateStoreBindingCompiler {

	private AggregateStoreBindingCompiler() {}

	/**
	 * @param store the bound store
	 * @param columnBindings the bindings of its columns
	 * @return a binding that applies every column binding, in order
	 */
	public static IAggregateStoreBinding getBinding(final AggregateStore store, final IAggregationBinding[] columnBindings) {
		return new IAggregateStoreBinding() {
			@Override
			public void copy(final int sourceRow, final int destinationRow) {
				for (final IAggregationBinding binding : columnBindings) {
					binding.copy(sourceRow, destinationRow);
				}
			}

			@Override
			public void aggregate(final int sourceRow, final int destinationRow) {
				for (final IAggregationBinding binding : columnBindings) {
					binding.aggregate(sourceRow, destinationRow);
				}
			}
		};
	}
}
