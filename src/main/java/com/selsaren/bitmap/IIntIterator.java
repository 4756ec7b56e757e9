package com.selsaren.bitmap;

/**
 * Iterator over ints.
 */
public interface IIntIterator {

	boolean hasNext();

	int nextInt();
}
