package com.selsaren.index;

/**
 * An array of longs.
 */
public interface ILongArray {
}
