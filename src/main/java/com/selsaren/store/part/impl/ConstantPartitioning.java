/*
 * With no dimension, the inherited weights are empty and the cardinality is 1, so every record and
 * every query maps to partition 0.
 */
package com.selsaren.store.part.impl;

import com.selsaren.store.part.IFieldNameSupplier;
import com.selsaren.store.part.IPartitioning;
import com.selsaren.store.part.IntIntFunction;

import gnu.trove.map.TIntIntMap;

/**
 * Partitioning with one partition, id 0, whatever the records.
 */
public final class ConstantPartitioning extends APartitioningWithCartesianAsSubPartitioning {

	private static final long serialVersionUID = 1L;

	public static final ConstantPartitioning INSTANCE = new ConstantPartitioning();

	private ConstantPartitioning() {
		super(new int[0][], new IntIntFunction[0]);
	}

	/**
	 * There is no field to map or select, so the singleton is its own translation and reduction.
	 */
	@Override
	public IPartitioning translate(TIntIntMap fieldMapping) {
		return this;
	}

	@Override
	public IPartitioning createReducedPartitioning(int[] selectedFields) {
		return this;
	}

	@Override
	public String toHumanString(IFieldNameSupplier fieldNameSupplier) {
		return "Constant";
	}
}
