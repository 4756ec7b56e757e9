/*
 * Tests ChristmasDictionaryLong, which maps long keys to dense positions in insertion order and
 * grows by raising its order. It covers lookups and growth, clearing, concurrent mapping from
 * several threads across resizes, the resize action's completion and cancellation, and
 * externalization.
 */
package com.selsaren.dic.impl;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

class ChristmasDictionaryLongTest {

	@Test
	void mapsDensePositionsAndGrows() {
		final ChristmasDictionaryLong dic = new ChristmasDictionaryLong();
		// Sixteen new keys take positions 0 to 15 in insertion order, and mapping an existing key
		// returns its position.
		for (int i = 0; i < 16; ++i) {
			assertEquals(i, dic.mapLong(100 + i));
		}
		assertEquals(3, dic.map(103L));
		// The order stays 4 with 16 keys and becomes 5 with the seventeenth.
		assertEquals(4, dic.getOrder());
		assertEquals(16, dic.mapLong(-7));
		assertEquals(5, dic.getOrder());
		for (int i = 0; i < 16; ++i) {
			assertEquals(i, dic.getLongPosition(100 + i));
			assertEquals(100 + i, dic.readLong(i));
		}
		assertEquals(-7L, dic.read(16));
		// Absent keys and null both give -1.
		assertEquals(-1, dic.getLongPosition(99));
		assertEquals(-1, dic.getPosition(null));
		assertEquals(17, dic.size());
		// The null value marker itself cannot be mapped as a key.
		assertThrows(IllegalArgumentException.class, () -> dic.mapLong(ChristmasDictionaryLong.DEFAULT_NULL_VALUE));

		dic.clear();
		// clear resets the order to its initial 4 and restarts positions at 0.
		assertEquals(4, dic.getOrder());
		assertEquals(0, dic.size());
		assertEquals(-1, dic.getLongPosition(100));
		assertEquals(0, dic.mapLong(5));
	}

	@Test
	@Timeout(60)
	void concurrentMappingThroughSmallAndParallelResizes() throws Exception {
		final int numKeys = 40_000; // order 4 to 16: resizes from order 12 are parallel
		final ChristmasDictionaryLong dic = new ChristmasDictionaryLong();
		final ExecutorService pool = Executors.newFixedThreadPool(4);
		try {
			final List<Future<int[]>> results = new ArrayList<>();
			for (int t = 0; t < 4; ++t) {
				// Each thread maps the same 40,000 multiples of 31, each in its own shuffled order
				// seeded by the thread index.
				final List<Long> keys = new ArrayList<>();
				for (long k = 0; k < numKeys; ++k) {
					keys.add(k * 31);
				}
				Collections.shuffle(keys, new java.util.Random(t));
				results.add(pool.submit(() -> {
					final int[] positions = new int[numKeys];
					for (final long k : keys) {
						// k / 31 recovers the key's index, so positions line up across threads.
						positions[(int) (k / 31)] = dic.mapLong(k);
					}
					return positions;
				}));
			}
			final int[] first = results.get(0).get();
			for (final Future<int[]> r : results) {
				// All threads must see the same position for each key, whichever thread inserted
				// it first.
				assertArrayEquals(first, r.get());
			}
			assertEquals(numKeys, dic.size());
			final boolean[] seen = new boolean[numKeys];
			for (int k = 0; k < numKeys; ++k) {
				final int p = first[k];
				// Positions form a permutation of 0 to numKeys - 1: none repeats, and each reads
				// back its key.
				assertEquals(false, seen[p]);
				seen[p] = true;
				assertEquals(k * 31L, dic.readLong(p));
				assertEquals(p, dic.getLongPosition(k * 31L));
			}
		} finally {
			pool.shutdown();
		}
	}

	@Test
	void resizeActionCompletesOnceOrNeverWhenCancelled() {
		// Fills the dictionary with keys 0 to 4095 so its inner dictionary can be resized to order
		// 13 by hand.
		final ChristmasDictionaryLong dic = new ChristmasDictionaryLong(1 << 12);
		for (long k = 0; k < 1 << 12; ++k) {
			dic.mapLong(k);
		}
		final InnerChristmasDictionary<Long> original = dic.dictionary;
		final java.util.concurrent.atomic.AtomicInteger completions = new java.util.concurrent.atomic.AtomicInteger();
		// A cancelled resize action never calls its completion callback, even when helped.
		final ChristmasDictionaryResizeAction<Long> cancelled = new ChristmasDictionaryResizeAction<>(original,
				dic.createInnerDictionary(13, -1L), 13, d -> completions.incrementAndGet());
		cancelled.cancel();
		cancelled.helpComplete();
		assertEquals(0, completions.get());

		// Calling helpComplete twice still calls the callback once.
		final InnerChristmasDictionary<Long> resized = dic.createInnerDictionary(13, Long.MIN_VALUE);
		final ChristmasDictionaryResizeAction<Long> action = new ChristmasDictionaryResizeAction<>(original, resized,
				13, d -> completions.incrementAndGet());
		action.helpComplete();
		action.helpComplete();
		assertEquals(1, completions.get());
		// After the keys are copied, key 1234 is found through its regularized hash at position
		// 1234, the position it was inserted at.
		resized.expandKeys(original);
		assertEquals(1234, resized.getLongPosition(1234L, AChristmasDictionary.regularizeHash(dic.hashLong(1234L))));
	}

	@Test
	void serializationKeepsKeysPositionsAndNullValue() throws Exception {
		// The null value -1 must survive the round trip.
		final ChristmasDictionaryLong dic = new ChristmasDictionaryLong(4, -1L);
		for (long k = 10; k < 30; ++k) {
			dic.mapLong(k * k);
		}
		final ChristmasDictionaryLong copy = roundTrip(dic);
		assertEquals(20, copy.size());
		assertEquals(-1L, copy.getNullValue());
		for (long k = 10; k < 30; ++k) {
			assertEquals(dic.getLongPosition(k * k), copy.getLongPosition(k * k));
		}
		// The copy keeps mapping: a new key takes the next position, 20.
		assertEquals(20, copy.mapLong(7));

		// An empty dictionary round-trips with the default order of 4.
		final ChristmasDictionaryLong empty = roundTrip(new ChristmasDictionaryLong());
		assertEquals(0, empty.size());
		assertEquals(4, empty.getOrder());
	}

	/**
	 * Writes with writeExternal and reads into a fresh default instance with readExternal, so the
	 * copy's state comes from the stream.
	 */
	private static ChristmasDictionaryLong roundTrip(final ChristmasDictionaryLong dic) throws Exception {
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			dic.writeExternal(out);
		}
		final ChristmasDictionaryLong copy = new ChristmasDictionaryLong();
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
			copy.readExternal(in);
		}
		return copy;
	}
}
