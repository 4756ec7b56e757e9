package com.selsaren.store.part;

/**
 * Visits a partitioning.
 *
 * @param <T> the result type
 */
public interface IPartitioningVisitor<T> {

	T visit(IPartitioning partitioning);
}
