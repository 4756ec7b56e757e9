package com.selsaren.column;

import com.selsaren.chunk.IArray;

/**
 * A column of values, read and written by row.
 *
 * @param <K> the type of the values
 */
public interface IColumn<K> extends IArray {

	@Override
	K read(int row);
}
