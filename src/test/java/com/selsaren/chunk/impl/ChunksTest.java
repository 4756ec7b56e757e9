/*
 * Checks which chunk class the allocator picks for each physical type and flag combination, that
 * each chunk reads back what was written, and that unknown content types are refused. Double
 * arrays go to a vector chunk, while object arrays and nullable booleans use an object chunk.
 */
package com.selsaren.chunk.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selsaren.chunk.IChunk;
import com.selsaren.chunk.IChunkAllocator;
import com.selsaren.store.Types;
import com.selsaren.vector.IVector;
import com.selsaren.vector.array.impl.ArrayDoubleVector;

import org.junit.jupiter.api.Test;

class ChunksTest {

	@Test
	void eachTypeGetsItsChunkAndReadsBackWhatIsWritten() {
		final IChunkAllocator a = Chunks.allocator();
		assertRoundTrip(a.allocateChunk(Types.TYPE_LONG, 4), ChunkLong.class, 5L);
		assertRoundTrip(a.allocateChunk(Types.TYPE_LONG_NULLABLE, 4), ChunkLong.class, null);
		assertRoundTrip(a.allocateChunk(Types.TYPE_INT, 4), ChunkInteger.class, 7);
		assertRoundTrip(a.allocateChunk(Types.TYPE_INT_NULLABLE, 4), ChunkInteger.class, null);
		// A dictionarized string is stored as its int position, so an int chunk holds it.
		assertRoundTrip(a.allocateChunk(Types.dictionarize(Types.TYPE_STRING), 4), ChunkInteger.class, 3);
		assertRoundTrip(a.allocateChunk(Types.TYPE_FLOAT, 4), ChunkFloat.class, 1.5f);
		assertRoundTrip(a.allocateChunk(Types.TYPE_DOUBLE_NULLABLE, 4), ChunkDouble.class, null);
		assertRoundTrip(a.allocateChunk(Types.TYPE_DOUBLE, 4), ChunkDouble.class, 2.5d);
		assertRoundTrip(a.allocateChunk(Types.TYPE_OBJECT, 4), ChunkObject.class, "x");
		assertRoundTrip(a.allocateChunk(Types.TYPE_STRING, 4), ChunkObject.class, "y");
		assertRoundTrip(a.allocateChunk(Types.TYPE_BOOLEAN, 4), ChunkBoolean.class, true);
		assertRoundTrip(a.allocateChunk(Types.TYPE_BOOLEAN_NULLABLE, 4), ChunkObject.class, null);
		assertRoundTrip(a.allocateChunk(Types.TYPE_OBJECT | Types.TYPE_ARRAY_FLAG, 4), ChunkObject.class, "z");

		// Double arrays get a vector chunk, and a row never written reports null.
		final IChunk<?> vectors = a.allocateChunk(Types.TYPE_DOUBLE | Types.TYPE_ARRAY_FLAG, 4);
		assertInstanceOf(ChunkVector.class, vectors);
		vectors.write(1, new ArrayDoubleVector(new double[] { 3, 4 }));
		assertEquals(4d, ((IVector) vectors.read(1)).toRandomAccessVector().readDouble(1));
		assertTrue(vectors.isNull(0));

		final IChunk<?> ints = a.allocateChunk(Types.TYPE_INT, 4);
		// A non-nullable int chunk refuses null.
		assertThrows(IllegalArgumentException.class, () -> ints.write(0, null));
		// addInt accumulates: two adds of 5 at an unwritten row 2 give 10, so that row started
		// from 0.
		ints.addInt(2, 5);
		ints.addInt(2, 5);
		assertEquals(10, ints.readInt(2));
		// Two allocations of the same type get different chunk ids.
		assertNotEquals(ints.getChunkId(), a.allocateChunk(Types.TYPE_INT, 4).getChunkId());
	}

	/**
	 * Writes value at row 2 of a chunk that must be of the expected class and reads it back; for
	 * null it also checks that the row reports isNull.
	 */
	private static void assertRoundTrip(final IChunk<?> chunk, final Class<?> expectedClass, final Object value) {
		assertInstanceOf(expectedClass, chunk);
		chunk.write(2, value);
		assertEquals(value, chunk.read(2));
		if (value == null) {
			assertTrue(chunk.isNull(2));
		}
	}

	@Test
	void unsupportedTypesAreRefused() {
		// Content type 16 is not a known physical type, and the message prints it as unknown(16);
		// adding the nullable or array flag does not make it valid.
		final Exception scalar = assertThrows(UnsupportedOperationException.class,
				() -> Chunks.allocator().allocateChunk(16, 4));
		assertEquals("Unsupported physical content type: unknown(16)", scalar.getMessage());
		assertThrows(UnsupportedOperationException.class,
				() -> Chunks.allocator().allocateChunk(16 | Types.TYPE_NULLABLE_FLAG, 4));
		assertThrows(UnsupportedOperationException.class,
				() -> Chunks.allocator().allocateChunk(16 | Types.TYPE_ARRAY_FLAG, 4));
	}
}
