package com.selsaren.fwk.recycling;

/**
 * Pool of reusable objects.
 *
 * @param <T> type of the objects
 */
public interface IResourcePool<T> {

	/** @return an idle object of the pool, or a new one */
	T acquire();

	/** Gives an object back to the pool. */
	void release(T resource);
}
