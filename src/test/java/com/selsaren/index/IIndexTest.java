/*
 * Checks that the array form of fetchValues on IIndex passes each position in order to the
 * single-position fetchValues. It skips -1 and keeps repeated positions.
 */
package com.selsaren.index;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.selsaren.bitmap.IBitmap;
import com.selsaren.bitmap.IClearableBitmap;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.junit.jupiter.api.Test;

class IIndexTest {

	@Test
	void fetchesEveryPositionButMinusOne() {
		final List<Integer> fetched = new ArrayList<>();
		final IIndex index = new IIndex() {
			@Override
			public IBitmap getValues(final int indexPosition) {
				return null;
			}

			@Override
			public void fetchValues(final int indexPosition, final Supplier<IClearableBitmap> resultSink) {
				fetched.add(indexPosition);
			}
		};
		// The -1 is dropped and the repeated 3 is fetched twice, so the expected list is 3, 0, 3.
		index.fetchValues(new int[] { 3, -1, 0, 3 }, () -> null);
		assertEquals(List.of(3, 0, 3), fetched);
	}
}
