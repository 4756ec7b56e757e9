/*
 * Tests SparseChunk, which reads and writes an underlying chunk through a row mapping; here the
 * mapping reverses, so position p is row 3 - p. It covers reads, writes, set search, transfer,
 * replacement and compression.
 */
package com.selsaren.chunk.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selsaren.chunk.IChunk;
import com.selsaren.chunk.IChunkInteger;
import com.selsaren.chunk.IRowMapping;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

class SparseChunkTest {

	@Test
	void readsWritesFindsAndTransfersThroughItsMapping() {
		final IChunkInteger underlying = ChunkOffsetTest.ints(10, 20, 30, 40);
		final IRowMapping reversed = ChunkOffsetTest.mapping(p -> 3 - p);
		final SparseChunk<Integer, IChunkInteger> sparse = new SparseChunk<>(underlying, reversed);
		// Position 0 maps to row 3, which holds 40.
		assertEquals(40, sparse.read(0));
		sparse.writeInt(1, 21);
		// Writing at position 1 lands in underlying row 2.
		assertEquals(21, underlying.readInt(2));

		final ChunkOffsetTest.Bits found = new ChunkOffsetTest.Bits();
		// The values 40 and 10 sit at positions 0 and 3 and are reported shifted by 100.
		sparse.findRowsInSet(Set.of(40, 10), 100, 4, null, -1, found);
		assertEquals("{100, 103}", found.toString());

		final ChunkOffsetTest.Table table = new ChunkOffsetTest.Table();
		// Pairs (0, 5) and (3, 6) copy the value 40 at position 0 to table row 5 and the value 10
		// at position 3 to table row 6, in column 1: cells 51 and 61.
		sparse.transfer(table, 1, new int[] { 0, 5, 3, 6 }, 2);
		assertEquals(Map.of(51, 40, 61, 10), table.cells);

		final IChunkInteger replacement = ChunkOffsetTest.ints(1, 2, 3, 4);
		// Running the returned action kills the old underlying chunk but not the replacement's.
		sparse.replaceBy(new SparseChunk<>(replacement, reversed)).run();
		assertTrue(underlying.isDead());
		assertFalse(replacement.isDead());
		assertEquals("SparseChunk[underlying = ChunkInteger]", sparse.getChunkType());
	}

	@Test
	void compressKeepsTheRowsOfItsMappingOverAnIntChunk() {
		final SparseChunk<Integer, IChunkInteger> sparse = new SparseChunk<>(ChunkOffsetTest.ints(1, 2, 3, 4),
				ChunkOffsetTest.mapping(p -> 3 - p));
		// Positions 0 to 2 map to rows 3, 2 and 1, holding 4, 3 and 2, and the compressed chunk
		// keeps them in that order.
		final IChunk<Integer> kept = sparse.compress(ChunkOffsetTest.mapping(p -> p), new int[] { 0, 0, 1, 1, 2, 2 }, 3, null);
		assertEquals(List.of(4, 3, 2), List.of(kept.read(0), kept.read(1), kept.read(2)));
	}
}
