/*
 * Tests the partitioning descriptions against a fixed store format with fields a, b, c and d. One
 * description splits a, b and c into standalone fields, each with a modulo function, and a group
 * hashed together modulo n. The other is an adaptive description that hands out partition ids as
 * new value combinations arrive. Each test validates a description, turns it into a partitioning
 * and checks its text, cardinality, partition ids, the ids still possible for known field values,
 * and whether one partitioning implies another. Records are proxies that read their values by
 * field index.
 */
package com.selsaren.store.part.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixdaro.tech.core.api.exceptions.ConfigurationException;
import com.ixdaro.tech.core.api.exceptions.IxdaRoRuntimeException;
import com.selsaren.chunk.IArrayReader;
import com.selsaren.store.part.IPartitioning;
import com.selsaren.store.part.IPartitioningFormat.IStorePartitioningFormat;
import com.selsaren.store.part.IPartitioningFunctionDescription;
import com.selsaren.store.part.impl.MultipleFieldsModuloPartitioningDescription.MultipleFieldsModuloFunctionDescription;

import gnu.trove.map.hash.TIntIntHashMap;
import gnu.trove.set.hash.TIntHashSet;

import java.lang.reflect.Proxy;
import java.util.Collection;
import java.util.List;

import org.junit.jupiter.api.Test;

class PartitioningDescriptionTest {

	/**
	 * Field positions come from this list, so d has index 3, which isValidField refuses.
	 */
	static final List<String> NAMES = List.of("a", "b", "c", "d");

	/** Store format of fields a, b, c, d; d cannot partition */
	static final IStorePartitioningFormat FORMAT = new IStorePartitioningFormat() {
		@Override
		public int getRecordFieldIndex(String fieldName) {
			return NAMES.indexOf(fieldName);
		}

		@Override
		public String getStoreName() {
			return "trades";
		}

		@Override
		public String getName() {
			return "tradesFormat";
		}

		@Override
		public Collection<String> getAvailableFieldNames() {
			// d is left out here although getRecordFieldIndex finds it, so validation calls d
			// invalid and z unknown, with two different messages.
			return List.of("a", "b", "c");
		}

		@Override
		public boolean isValidField(int fieldIndex) {
			return fieldIndex < 3;
		}
	};

	/**
	 * The proxy answers every call with values[args[0]], so only calls whose first argument is a
	 * field index are meaningful.
	 */
	static IArrayReader record(int... values) {
		return (IArrayReader) Proxy.newProxyInstance(IArrayReader.class.getClassLoader(), new Class<?>[] {IArrayReader.class},
				(proxy, method, args) -> values[(int) args[0]]);
	}

	static IPartitioningFunctionDescription modulo(int n) {
		return (IPartitioningFunctionDescription) PartitioningUtil.createModuloFunction(n);
	}

	/**
	 * The partitioning fields are always a, b and c; the standalone fields get a single modulo-2
	 * function and the moduloFields are hashed together modulo the given number.
	 */
	static MultipleFieldsModuloPartitioningDescription description(List<String> standalone, List<String> moduloFields, int modulo) {
		return new MultipleFieldsModuloPartitioningDescription(List.of("a", "b", "c"), standalone,
				List.of(modulo(2)), new MultipleFieldsModuloFunctionDescription(moduloFields, modulo));
	}

	@Test
	void multipleFieldsModuloDescriptionValidatesPrintsAndPartitions() {
		final MultipleFieldsModuloPartitioningDescription description = description(List.of("a"), List.of("b", "c"), 4);
		description.validate(FORMAT);
		assertEquals("modulo2(a) | hash4(b,c)", description.toHumanString());
		assertTrue(description.isUsedForPartitioning("a"));
		assertTrue(description.isUsedForPartitioning("c"));
		assertFalse(description.isUsedForPartitioning("d"));
		final MultipleFieldsModuloPartitioningDescription clone = description.clone();
		assertEquals(description, clone);
		assertNotSame(description.getStandaloneFields(), clone.getStandaloneFields());
		// This description has no list of functions to give out.
		assertThrows(UnsupportedOperationException.class, description::getPartitioningFunctions);

		final IPartitioning partitioning = description.toPartitioning(FORMAT, null);
		assertTrue(partitioning instanceof MultipleFieldsModuloPartitioning);
		assertEquals("modulo2(a) | hash4(b,c)", partitioning.toHumanString(NAMES::get));
		// 2 outputs of modulo2(a) times 4 outputs of hash4(b,c) give 8 partitions.
		assertEquals(8, partitioning.getCardinality());
		// a: 3 mod 2 = 1; b, c: (31 * 1 + 2) mod 4 = 1; id = 1 + 2 * 1
		assertEquals(3, partitioning.getPartitionId(record(3, 1, 2, 9)));
		// a: -2 mod 2 = 0; b, c: (31 * 0 + 2) mod 4 = 2; id = 0 + 2 * 2 = 4.
		assertEquals(4, partitioning.getPartitionId(record(-2, 0, 2, 9)));
	}

	@Test
	void validationRefusesDuplicatedUnknownAndInvalidFields() {
		// a is both a standalone field and a hashed field, so the combined list [a, a, b] holds a
		// duplicate.
		ConfigurationException e = assertThrows(ConfigurationException.class,
				() -> description(List.of("a"), List.of("a", "b"), 4).validate(FORMAT));
		assertEquals("Store trades: Duplicated fields in provided list [a, a, b]. Recommended action: "
				+ "A partitioning field can only be used once to define the partitioning.", e.getMessage());
		e = assertThrows(ConfigurationException.class, () -> description(List.of("a"), List.of("b", "z"), 4).validate(FORMAT));
		assertEquals("Store trades: Cannot partition on field z, unknown in tradesFormat", e.getMessage().split(" Recommended")[0]);
		assertEquals("Use one field from [a, b, c].", e.getRecommendedAction());
		e = assertThrows(ConfigurationException.class, () -> description(List.of("a"), List.of("b", "d"), 4).validate(FORMAT));
		assertTrue(e.getMessage().startsWith("Store trades: Cannot partition on field d, invalid for tradesFormat."));
		// A modulo of 1 is refused when the function description is built.
		assertThrows(IllegalArgumentException.class, () -> new MultipleFieldsModuloFunctionDescription(List.of("b"), 1));
	}

	@Test
	void adaptiveDescriptionBuildsPartitionsAsValuesCome() {
		final AdaptivePartitioningDescription description = new AdaptivePartitioningDescription(List.of("b", "c"));
		description.validate(FORMAT);
		// The adaptive description reports d as used although only b and c are listed.
		assertTrue(description.isUsedForPartitioning("d"));
		assertEquals(description, description.clone());
		assertEquals("Adaptive(b, c)", description.getPartitioningFunctions().get(0).toHumanString(List.of("b", "c")));

		final IPartitioning partitioning = description.toPartitioning(FORMAT, null);
		assertEquals("Adaptive(b, c)", partitioning.toHumanString(NAMES::get));
		// No partition exists yet: -1 means none has been created.
		assertEquals(-1, partitioning.getMaxPartitionId());
		// The first pair (5, 6) of b and c takes id 0 and the new pair (5, 7) takes id 1.
		assertEquals(0, partitioning.getPartitionId(record(0, 5, 6, 0)));
		assertEquals(1, partitioning.getPartitionId(record(0, 5, 7, 0)));
		// Only b and c count: a different a and d with the pair (5, 6) reuse id 0.
		assertEquals(0, partitioning.getPartitionId(record(1, 5, 6, 1)));
		assertEquals(2, partitioning.getCardinality());
		// b = 5 matches both pairs seen, so both ids remain possible.
		assertEquals(new TIntHashSet(new int[] {0, 1}), partitioning.getPossiblePartitionIds(new int[] {1}, new int[] {5}));
		// c = 7 matches only the pair (5, 7).
		assertEquals(new TIntHashSet(new int[] {1}), partitioning.getPossiblePartitionIds(new int[] {2, 3}, new int[] {7, 0}));
		// The adaptive function has no fixed formula, so computing a value directly fails.
		assertThrows(IxdaRoRuntimeException.class, () -> description.getPartitioningFunctions().get(0).toFunction().compute(1));
	}

	@Test
	void partitionIdsFollowTheFunctions() {
		// a = 3 gives 3 mod 2 = 1, so the ids are 1 + 2 * h for h in 0..3.
		final IPartitioning partitioning = description(List.of("a"), List.of("b", "c"), 4).toPartitioning(FORMAT, null);
		// a known: its output is fixed, the modulo part takes any of its 4 outputs
		assertEquals(new TIntHashSet(new int[] {1, 3, 5, 7}), partitioning.getPossiblePartitionIds(new int[] {0}, new int[] {3}));
		// With c = 2 and b = 1 the hash is 1, and a unknown gives 0 + 2 = 2 or 1 + 2 = 3.
		assertEquals(new TIntHashSet(new int[] {2, 3}), partitioning.getPossiblePartitionIds(new int[] {2, 1}, new int[] {2, 1}));
		// Knowing a halves the ids; knowing b alone fixes nothing, as the hash needs both b and c.
		assertTrue(partitioning.canSkipPartitions(new int[] {0}));
		assertFalse(partitioning.canSkipPartitions(new int[] {1}));
		// A modulo 4 follows from a modulo 8 of the same fields, not the other way round
		final IPartitioning finer = description(List.of("a"), List.of("c", "b"), 8).toPartitioning(FORMAT, null)
				.translate(new TIntIntHashMap(new int[] {0, 1, 2}, new int[] {0, 2, 1}));
		// With this map both partitionings are compared on the same field indexes.
		final TIntIntHashMap identity = new TIntIntHashMap(new int[] {0, 1, 2}, new int[] {0, 1, 2});
		assertTrue(partitioning.isImpliedBy(finer, identity));
		assertFalse(finer.isImpliedBy(partitioning, identity));
		final IArrayReader record = record(3, 1, 2, 0);
		// Mapping the finer id to this partitioning gives the same id as computing it from the
		// record directly.
		assertEquals(partitioning.getPartitionId(record), partitioning.getPartitionId(finer, identity, finer.getPartitionId(record)));
		// A coarser id cannot be turned into a finer one.
		assertThrows(IllegalArgumentException.class, () -> finer.getPartitionId(partitioning, identity, 0));
	}
}
