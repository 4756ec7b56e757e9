/*
 * Tests PartiallyKnownPartitioning, a view of an original partitioning in which only some original
 * fields are known. The from map turns each known original field into a new field index. Unknown
 * fields print as __Unknown__ and leave every output of their dimension possible in partition id
 * queries. The tests cover cardinality, printing, possible ids, translating and hiding fields,
 * mapping an id of another partitioning, following new partitions of an adaptive original, and
 * refused inputs.
 */
package com.selsaren.store.part.impl;

import static com.selsaren.store.part.impl.PartitioningDescriptionTest.record;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.selsaren.store.part.IPartitioning;
import com.selsaren.store.part.IntIntFunction;
import com.selsaren.store.part.impl.APartitioningWithCartesianAsSubPartitioning.CartesianSubPartitioning;
import com.selsaren.trove.impl.QIntIntHashMap;

import gnu.trove.map.hash.TIntIntHashMap;
import gnu.trove.set.hash.TIntHashSet;

import org.junit.jupiter.api.Test;

class PartiallyKnownPartitioningTest {

	/** modulo 2 of field 0, modulo 3 of field 1, modulo 5 of field 2 */
	static final IPartitioning ORIGINAL = new CartesianSubPartitioning(new int[] {0, 1, 2}, new IntIntFunction[] {
			PartitioningUtil.createModuloFunction(2), PartitioningUtil.createModuloFunction(3), PartitioningUtil.createModuloFunction(5)});

	/**
	 * Reads the arguments as alternating key and value pairs, so an odd count would run past the
	 * array's end.
	 */
	static QIntIntHashMap map(int... keysAndValues) {
		final QIntIntHashMap map = new QIntIntHashMap();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			map.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		return map;
	}

	@Test
	void hidesUnknownFieldsAndGivesPossiblePartitions() {
		// Known: original field 0 as field 4, original field 2 as field 0
		final PartiallyKnownPartitioning partitioning = PartiallyKnownPartitioning.from(ORIGINAL, map(0, 4, 2, 0));
		// The original's cardinality, 2 * 3 * 5 = 30.
		assertEquals(30, partitioning.getCardinality());
		assertEquals(new TIntHashSet(new int[] {0, 4}), new TIntHashSet(partitioning.getPartitioningFields()));
		assertEquals("modulo2(f4) | modulo3(__Unknown__) | modulo5(f0)", partitioning.toHumanString(i -> "f" + i));
		assertEquals("PartiallyKnownPartitioning{modulo2(4) | modulo3(__Unknown__) | modulo5(0)}", partitioning.toString());
		// f4 = 3 gives output 1 of the first dimension, f0 = 7 output 2 of the last one (weight 6)
		assertEquals(new TIntHashSet(new int[] {13, 15, 17}),
				partitioning.getPossiblePartitionIds(new int[] {4, 0}, new int[] {3, 7}));
	}

	@Test
	void knownFieldWhoseIndexIsTheNoEntryKeyPrintsByName() {
		final PartiallyKnownPartitioning partitioning = PartiallyKnownPartitioning.from(ORIGINAL,
				new TIntIntHashMap(new int[] {0}, new int[] {0}));
		assertEquals("modulo2(f0) | modulo3(__Unknown__) | modulo5(__Unknown__)", partitioning.toHumanString(i -> "f" + i));
	}

	@Test
	void translatesAndHides() {
		final PartiallyKnownPartitioning partitioning = PartiallyKnownPartitioning.from(ORIGINAL, map(0, 5, 1, 6));
		// The map has 5 but not 6, so the field known as 5 becomes 7 and the field known as 6 is
		// hidden.
		final PartiallyKnownPartitioning hidden = partitioning.translateAndHide(map(5, 7));
		assertArrayEquals(new int[] {7}, hidden.getPartitioningFields());
		assertEquals("modulo2(f7) | modulo3(__Unknown__) | modulo5(__Unknown__)", hidden.toHumanString(i -> "f" + i));
		assertEquals(PartiallyKnownPartitioning.from(ORIGINAL, map(0, 7)), hidden);
		// f7 = 1 fixes the first output at 1, and the 3 * 5 unknown combinations stay possible:
		// every odd id from 1 to 29.
		assertEquals(new TIntHashSet(new int[] {1, 3, 5, 7, 9, 11, 13, 15, 17, 19, 21, 23, 25, 27, 29}),
				hidden.getPossiblePartitionIds(new int[] {7}, new int[] {1}));
		// Every known field must be covered by the map given to translate, so omitting 6 is
		// refused.
		final PartiallyKnownPartitioning translated = partitioning.translate(map(5, 1, 6, 2));
		assertEquals(PartiallyKnownPartitioning.from(ORIGINAL, map(0, 1, 1, 2)), translated);
		assertThrows(IllegalArgumentException.class, () -> partitioning.translate(map(5, 1)));
	}

	@Test
	void mapsAPartitionIdOfACompatiblePartitioning() {
		// The caller's original: modulo 2 of field 0, also naming field 1, which its partitions do not depend on
		final IPartitioning original = new CartesianSubPartitioning(new int[] {0}, new IntIntFunction[] {PartitioningUtil.createModuloFunction(2)}) {
			@Override
			public int[] getPartitioningFields() {
				return new int[] {0, 1};
			}
		};
		// Only original field 0 is known, as field 4. Field 1, which the partitions do not depend
		// on, stays unknown.
		final PartiallyKnownPartitioning partitioning = PartiallyKnownPartitioning.from(original, map(0, 4));
		final IPartitioning other = new CartesianSubPartitioning(new int[] {7}, new IntIntFunction[] {PartitioningUtil.createModuloFunction(4)});
		// Partition 3 of other holds the values 3 mod 4, which are 1 mod 2
		assertEquals(1, partitioning.getPartitionId(other, map(7, 4), 3));
	}

	@Test
	void followsTheNewPartitionsOfTheOriginal() {
		final AdaptivePartitioning original = new AdaptivePartitioning(new int[] {0, 1});
		// The first record seen gives the original a partition 0 before the view is built.
		original.getPartitionId(record(1, 1));
		final PartiallyKnownPartitioning partitioning = PartiallyKnownPartitioning.from(original, map(1, 0));
		// The adaptive original prints its field 0 as unknown and its field 1 under the new index
		// 0.
		assertEquals("Adaptive(__Unknown__, f0)", partitioning.toHumanString(i -> "f" + i));
		original.getPartitionId(record(1, 2));
		original.getPartitionId(record(2, 1));
		// The view still reports the maximum id from when it was built until
		// synchronizeWithOriginal reads the two new partitions.
		assertEquals(0, partitioning.getMaxPartitionId());
		partitioning.synchronizeWithOriginal();
		assertEquals(2, partitioning.getMaxPartitionId());
		// Original field 1 equal to 1 matches records (1, 1) and (2, 1), which are partitions 0
		// and 2.
		assertEquals(new TIntHashSet(new int[] {0, 2}), partitioning.getPossiblePartitionIds(new int[] {0}, new int[] {1}));
		assertEquals(map(0, 2), partitioning.getPartitionedByValueMap(1));
	}

	@Test
	void refusesWhatCannotBeKnown() {
		// A null original is refused.
		assertThrows(NullPointerException.class, () -> PartiallyKnownPartitioning.from(null, map(0, 0)));
		// A map that makes all three fields known is refused.
		assertThrows(IllegalArgumentException.class, () -> PartiallyKnownPartitioning.from(ORIGINAL, map(0, 0, 1, 1, 2, 2)));
		final PartiallyKnownPartitioning partitioning = PartiallyKnownPartitioning.from(ORIGINAL, map(0, 0));
		// Asking about a field index the view does not know is refused.
		assertThrows(IllegalArgumentException.class,
				() -> partitioning.getPossiblePartitionIds(new int[] {Integer.MAX_VALUE}, new int[] {0}));
		// A view cannot compute a partition id from a record.
		assertThrows(UnsupportedOperationException.class, () -> partitioning.getPartitionId(record(0, 0, 0)));
	}
}
