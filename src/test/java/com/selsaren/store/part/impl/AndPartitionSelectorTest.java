/*
 * Checks that AndPartitionSelector keeps only the partitions every inner selector keeps, and that
 * with no selectors it returns the given available set itself.
 */
package com.selsaren.store.part.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.selsaren.store.part.IPartitionSelector;

import gnu.trove.set.TIntSet;
import gnu.trove.set.hash.TIntHashSet;

import java.util.List;
import java.util.Map;
import java.util.function.IntPredicate;

import org.junit.jupiter.api.Test;

class AndPartitionSelectorTest {

	/**
	 * Builds a selector returning a new set of the available partitions that pass kept. The ||
	 * chain adds only kept partitions and always yields true, so the Trove forEach visits every
	 * partition.
	 */
	static IPartitionSelector keep(IntPredicate kept) {
		return (available, parameters) -> {
			final TIntSet result = new TIntHashSet();
			available.forEach(p -> !kept.test(p) || result.add(p) || true);
			return result;
		};
	}

	@Test
	void keepsThePartitionsEverySelectorKeeps() {
		final TIntSet available = new TIntHashSet(new int[] {0, 1, 2, 3, 4, 5, 6});
		final IPartitionSelector selector = new AndPartitionSelector(List.of(keep(p -> p % 2 == 0), keep(p -> p < 5)));
		// Even partitions below 5, out of 0 to 6, leave 0, 2 and 4.
		assertEquals(new TIntHashSet(new int[] {0, 2, 4}), selector.getPartitionsToRunOn(available, Map.of()));
		assertSame(available, new AndPartitionSelector(List.of()).getPartitionsToRunOn(available, Map.of()));
	}
}
