package com.selsaren.index;

/**
 * An array of integers.
 */
public interface IIntegerArray {
}
