package com.selsaren.index;

import com.ixdaro.annotations.InternalApi;
import com.selsaren.bitmap.IBitmap;
import com.selsaren.bitmap.IClearableBitmap;

import java.util.function.Supplier;

/**
 * Index to map a measurement level to the associated bitmaps.
 *
 */
@InternalApi(since = "6.0.7")
public interface IIndex {

	/**
	 * Returns an {@link IBitmap} instance representing the positions of the facts matching the index level.
	 *
	 * @param indexPosition
	 *            The index position of the value to lookup
	 * @return The bitmap of all fact positions where the lookup value is present.
	 */
	IBitmap getValues(int indexPosition);

	/**
	 * Fetch the bitmap for the given index level value and put the result in the buffer
	 * {@link IClearableBitmap}.
	 *
	 * @param indexPosition
	 *            The index position of the value to lookup.
	 * @param resultSink
	 *            The reference to the bitmap to fill with the result of the search.
	 */
	void fetchValues(int indexPosition, Supplier<IClearableBitmap> resultSink);

	/**
	 * Fetch the bitmap for each of the given index level value and put the result in
	 * the buffer {@link IClearableBitmap}.
	 * <p/>
	 * Note: this calls {@link #fetchValues(int, Supplier)} on each index position, skipping -1.
	 *
	 * @param indexPositions
	 *            The array of index position of the values to lookup
	 * @param resultSink
	 *            The reference to the bitmap to fill with the result.
	 */
	default void fetchValues(int[] indexPositions, Supplier<IClearableBitmap> resultSink) {
		// Entries of -1 mean "no value" and are skipped. Every remaining position is fetched with
		// the same supplier, so all results go to whatever bitmap it hands out. An empty array
		// fetches nothing.
		for (final int idx : indexPositions) {
			if (idx != -1) {
				fetchValues(idx, resultSink);
			}
		}
	}
}
