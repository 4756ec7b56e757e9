/*
 * Tests the distinct-count aggregation: its registration by key, its nullable long result type,
 * and the histories that collect values, skip null and merge. Histories of the plain function
 * refuse removal. withRemovalSupport gives a separately registered function whose histories accept
 * it.
 */
package com.selsaren.agg.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.selsaren.agg.IGenericAggregationFunction;
import com.selsaren.agg.IHistory;
import com.selsaren.agg.IHistoryAggregationFunction;
import com.selsaren.store.Types;

import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

class DistinctCountFunctionTest {

	@Test
	void countsDistinctValuesAndMergesHistories() {
		final IGenericAggregationFunction registered = IGenericAggregationFunction.getFunction("DISTINCT_COUNT");
		assertEquals(DistinctCountFunction.class, registered.getClass());
		final DistinctCountFunction function = (DistinctCountFunction) registered;
		assertEquals(Types.TYPE_LONG_NULLABLE, function.getAggregatedType(Types.TYPE_INT));
		assertEquals(Types.TYPE_LONG_NULLABLE, function.createAggregation("city", Types.TYPE_OBJECT).getAggregatedDataType());

		final IHistory history = function.createHistory(Types.TYPE_OBJECT);
		history.contribute(false, "Paris");
		history.contribute(false, "Paris");
		history.contribute(false, (Object) null);
		history.contribute(false, "Lyon");
		// Paris twice, null and Lyon give 2 distinct values; neither the repeat nor the null is
		// counted.
		assertEquals(2L, history.getContent());

		final IHistory other = history.clone();
		other.contribute(false, "Nice");
		// The clone is independent: adding Nice to it leaves the original at 2, and merging then
		// brings in that one new value for 3.
		assertEquals(2L, history.getContent());
		history.merge(false, other);
		assertEquals(3L, history.getContent());

		assertThrows(UnsupportedOperationException.class, () -> history.contribute(true, "Paris"));
		assertThrows(UnsupportedOperationException.class, () -> history.merge(true, other));
		final Set<Object> values = new HashSet<>();
		// Two histories sharing the same value set cannot be merged into each other.
		assertThrows(IllegalArgumentException.class,
				() -> new DistinctCountFunction.History(values).merge(false, new DistinctCountFunction.History(values)));
	}

	@Test
	void withRemovalSupportGivesAHistoryThatRemoves() {
		// The removal-capable variant has its own key and is returned for it by the registry.
		final IHistoryAggregationFunction removing = (IHistoryAggregationFunction) new DistinctCountFunction().withRemovalSupport();
		assertEquals("DISTINCT_COUNT_HISTORY", removing.key());
		assertSame(removing, IGenericAggregationFunction.getFunction("DISTINCT_COUNT_HISTORY"));
		assertSame(removing, removing.withRemovalSupport());

		final IHistory history = removing.createHistory(Types.TYPE_OBJECT);
		history.contribute(false, "Paris");
		history.contribute(false, "Paris");
		history.contribute(false, "Lyon");
		// Paris was added twice, so removing it once keeps it counted: Paris and Lyon still give
		// 2.
		history.contribute(true, "Paris");
		assertEquals(2L, history.getContent());
		final IHistory other = history.clone();
		// Merging with removal subtracts the clone's identical contents, leaving 0.
		history.merge(true, other);
		assertEquals(0L, history.getContent());
		// Merging a history with itself is refused.
		assertThrows(IllegalArgumentException.class, () -> other.merge(false, other));
	}
}
