/*
 * Tests views that read an int chunk with a constant added, as int or long values. It covers
 * reads, comparisons, row searches, transfer to a table, refusal of writes, and compression. The
 * helpers build int chunks, row mappings from a function, a BitSet usable as an IBitmap, and a
 * table that records each write; SparseChunkTest reuses them.
 */
package com.selsaren.chunk.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selsaren.bitmap.IBitmap;
import com.selsaren.chunk.IChunk;
import com.selsaren.chunk.IChunkInteger;
import com.selsaren.chunk.IRowMapping;
import com.selsaren.chunk.IWritableTable;
import com.selsaren.store.Types;
import com.selsaren.store.impl.ChunkFactory;

import java.util.BitSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

class ChunkOffsetTest {

	/**
	 * Allocates an int chunk of exactly values.length rows and writes each value at its index.
	 */
	static IChunkInteger ints(final int... values) {
		final IChunkInteger chunk = Chunks.allocator().allocateChunkInteger(values.length, false);
		for (int i = 0; i < values.length; ++i) {
			chunk.writeInt(i, values[i]);
		}
		return chunk;
	}

	/**
	 * Row mapping given by a function; destroy has nothing to release and returns a no-op.
	 */
	static IRowMapping mapping(final java.util.function.IntUnaryOperator f) {
		return new IRowMapping() {
			@Override
			public int get(int position) {
				return f.applyAsInt(position);
			}

			@Override
			public Runnable destroy() {
				return () -> {};
			}
		};
	}

	static class Bits extends BitSet implements IBitmap {
	}

	static class Table implements IWritableTable {
		final Map<Integer, Object> cells = new HashMap<>();

		@Override
		public void write(int row, int column, Object value) {
			// Cells are keyed row * 10 + column, so row 3, column 2 becomes 32; keys stay distinct
			// only while columns are below 10.
			cells.put(row * 10 + column, value);
		}

		@Override
		public void writeBoolean(int row, int column, boolean value) {
			write(row, column, value);
		}

		@Override
		public void writeInt(int row, int column, int value) {
			write(row, column, value);
		}

		@Override
		public void writeLong(int row, int column, long value) {
			write(row, column, value);
		}

		@Override
		public void writeDouble(int row, int column, double value) {
			write(row, column, value);
		}

		@Override
		public void writeFloat(int row, int column, float value) {
			write(row, column, value);
		}
	}

	@Test
	void readsComparesFindsAndTransfersWithTheOffset() {
		final ChunkOffsetInteger view = new ChunkOffsetInteger(ints(1, 2, 3, 2), 100);
		// Row 1 holds 2, which reads as 2 + 100 = 102.
		assertEquals(102, view.read(1));
		assertTrue(view.equals(3, 102));
		assertEquals(Types.TYPE_INT, view.getBindingType());
		final Bits found = new Bits();
		// With 10 and 4, the matching rows 1 and 3 set bits 11 and 13, so each bit index is 10
		// plus the row.
		view.findRowsEqualTo(102, 10, 4, IdentityRowMapping.INSTANCE, -1, found);
		assertEquals("{11, 13}", found.toString());

		// The offset 2^40 does not fit an int, so the long view is used; row 1 reads 6 + 2^40.
		final ChunkOffsetLong longs = new ChunkOffsetLong(ints(5, 6), 1L << 40);
		assertEquals((1L << 40) + 6, longs.readLong(1));
		assertEquals(Types.TYPE_LONG, longs.getBindingType());
		final Bits inSet = new Bits();
		// Only 2^40 + 5 matches, at row 0; a plain 5 matches no row, since every read value
		// carries the offset.
		longs.findRowsInSet(Set.of((1L << 40) + 5, 5L), 0, 2, null, -1, inSet);
		assertEquals("{0}", inSet.toString());

		final Table table = new Table();
		// Rows {1, 0, 0, 3} with count 2 form the pairs (1, 0) and (0, 3). Row 1 goes to table row
		// 0 and row 0 to table row 3, both in column 2, giving cells 2 and 32.
		longs.transfer(table, 2, new int[] { 1, 0, 0, 3 }, 2);
		assertEquals(Map.of(2, (1L << 40) + 6, 32, (1L << 40) + 5), table.cells);

		// Typed writes, adds and generic writes are all refused on these views.
		final Exception e = assertThrows(UnsupportedOperationException.class, () -> view.writeInt(0, 1));
		assertEquals("This chunk is read only", e.getMessage());
		assertThrows(UnsupportedOperationException.class, () -> longs.addLong(0, 1));
		assertThrows(UnsupportedOperationException.class, () -> view.write(0, 1));
	}

	@Test
	void longViewDoesNotMatchValuesOutsideTheIntRange() {
		final ChunkOffsetLong view = new ChunkOffsetLong(ints(5), 0L);
		// 4294967301 is 2^32 + 5; narrowed to an int it would look like 5, so neither equals nor
		// the search may match it.
		assertFalse(view.equals(0, 4294967301L));
		final Bits found = new Bits();
		view.findRowsEqualTo(4294967301L, 0, 1, null, -1, found);
		assertTrue(found.isEmpty());
	}

	@Test
	void compressFoldsOffsetsAndConstantChunks() {
		// Maps position 0 to row 0 and any other position to row 2.
		final IRowMapping keepTwo = mapping(p -> p == 0 ? 0 : 2);
		// Factory whose allocation lambda makes a long chunk of n rows.
		final ChunkFactory<Long> longs = new ChunkFactory<>(true, null,
				(a, s, n) -> a.allocateChunkLong(n, false));

		// Through keepTwo the rows read are 0 and 2, both holding 7, so the result is a constant
		// chunk reading 7 + 1000 = 1007.
		final ChunkOffsetLong constant = new ChunkOffsetLong(ints(7, 1, 7, 1), 1000L);
		final IChunk<Long> single = constant.compress(keepTwo, new int[] { 0, 0, 2, 1 }, 2, longs);
		assertInstanceOf(ChunkSingleLong.class, single);
		assertEquals(1007L, single.readLong(1));

		// An offset view over an offset view: compression folds both offsets into one long view
		// over the plain int chunk, inside a sparse chunk. Position 1 maps to row 2, holding 3, so
		// it reads 3 + 10 + 1000 = 1013.
		final ChunkOffsetLong nested = new ChunkOffsetLong(new ChunkOffsetInteger(ints(1, 2, 3, 4), 10), 1000L);
		final IChunk<Long> sparse = nested.compress(keepTwo, new int[] { 0, 0, 2, 1 }, 2, longs);
		assertInstanceOf(SparseChunk.class, sparse);
		final Object folded = ((SparseChunk<?, ?>) sparse).getUnderlying();
		assertInstanceOf(ChunkOffsetLong.class, folded);
		assertInstanceOf(ChunkInteger.class, ((ChunkOffsetLong) folded).underlying);
		assertEquals(1013L, sparse.readLong(1));

		// With the identity mapping, an empty array and 4, compress returns the same instance
		// instead of a copy.
		assertTrue(nested.compress(IdentityRowMapping.INSTANCE, new int[0], 4, longs) == nested);
	}
}
