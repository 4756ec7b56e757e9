package com.selsaren.chunk;

/**
 * An array whose values can be read and written in a decorated form.
 *
 * @param <D> type of the decorated values
 * @param <K> type of the values
 */
public interface IDecoratedArray<D, K> {

	D getDecoratedValue(int position);

	void setDecoratedValue(int position, D value);
}
