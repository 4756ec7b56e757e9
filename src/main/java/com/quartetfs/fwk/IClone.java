package com.quartetfs.fwk;

/**
 * An object that gives a copy of itself.
 *
 * @param <T> the type of the copy
 */
public interface IClone<T> {

	T clone();
}
