package com.quartetfs.fwk.types;

/**
 * Factory of objects.
 *
 * @param <T> type of the objects
 */
public interface IFactory<T> {

	T create(Object... state);

	long getInstantiationCount();
}
