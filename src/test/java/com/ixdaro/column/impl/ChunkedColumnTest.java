/*
 * Exercises ChunkedColumn in several ways. It writes past one chunk and reads values both typed
 * and boxed. It serializes a column, deserializes it and keeps writing to the copy. It checks
 * which array cursor class each data type gets, and sends decorated-value calls to chunks that
 * implement IDecoratedArray.
 */
package com.ixdaro.column.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixdaro.chunks.cells.impl.DoubleArrayCursor;
import com.ixdaro.chunks.cells.impl.IntegerArrayCursor;
import com.ixdaro.chunks.cells.impl.LongArrayCursor;
import com.ixdaro.chunks.cells.impl.ObjectArrayCursor;
import com.selsaren.chunk.IChunk;
import com.selsaren.chunk.IDecoratedArray;
import com.selsaren.store.IChunkFactory;
import com.selsaren.store.Types;
import com.selsaren.store.impl.ChunkFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Proxy;

import org.junit.jupiter.api.Test;

class ChunkedColumnTest {

	@Test
	void writesAndReadsAcrossChunks() throws Exception {
		final ChunkedColumn<Long> longs = new ChunkedColumn<>(Types.TYPE_LONG, 4, true, null);
		// Ten rows with a chunk size of 4 span three chunks: rows 0–3, 4–7 and 8–9. Row r holds
		// 10·r, so row 9 reads 90 and row 5 reads 50.
		for (int r = 0; r < 10; r++) {
			longs.writeLong(r, 10L * r);
		}
		assertEquals(90L, longs.readLong(9));
		assertEquals(50L, longs.read(5));
		assertEquals(4, longs.getChunkSize());

		// Built without a type argument. Writing row 9 leaves the unwritten row 3 null.
		final ChunkedColumn<Object> objects = new ChunkedColumn<>(8, true, null);
		objects.write(9, "b");
		assertTrue(objects.isNull(3));
		assertFalse(objects.isNull(9));

		// A Java serialization round trip must keep the values (row 7 is 70). The copy must still
		// grow to row 13, which lies in a fourth chunk.
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(longs);
		}
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
			@SuppressWarnings("unchecked")
			final ChunkedColumn<Long> read = (ChunkedColumn<Long>) in.readObject();
			assertEquals(70L, read.readLong(7));
			read.writeLong(13, 1L);
			assertEquals(1L, read.readLong(13));
			assertEquals(LongArrayCursor.class, read.createArrayCursor().getClass());
		}
	}

	@Test
	void givesTheArrayCursorOfItsType() {
		// INT gives an integer cursor, nullable DOUBLE gives a double cursor, and STRING falls
		// back to an object cursor.
		assertEquals(IntegerArrayCursor.class, new ChunkedColumn<>(Types.TYPE_INT, 4, true, null).createArrayCursor().getClass());
		assertEquals(DoubleArrayCursor.class, new ChunkedColumn<>(Types.TYPE_DOUBLE_NULLABLE, 4, true, null).createArrayCursor().getClass());
		assertEquals(ObjectArrayCursor.class, new ChunkedColumn<>(Types.TYPE_STRING, 4, true, null).createArrayCursor().getClass());
	}

	@Test
	void readsAndWritesTheDecoratedValuesOfItsChunks() {
		final ChunkedColumn<Object> column = new ChunkedColumn<>(4, true, null) {
			@Override
			protected IChunkFactory<Object> getOrCreateChunkFactory() {
				// Each chunk is a proxy of both IChunk and IDecoratedArray. It keeps decorations
				// in its own array, indexed by the call's first argument; setDecoratedValue stores
				// there and every other call reads from there.
				return new ChunkFactory<>(true, null, (allocator, settings, size) -> {
					final Object[] decorations = new Object[size];
					return (IChunk<?>) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { IChunk.class, IDecoratedArray.class },
							(p, m, a) -> m.getName().equals("setDecoratedValue") ? decorations[(int) a[0]] = a[1] : decorations[(int) a[0]]);
				});
			}
		};
		// Row 6 must return what was set, while row 5, in the same chunk but never set, returns
		// null.
		column.setDecoratedValue(6, "six");
		assertEquals("six", column.getDecoratedValue(6));
		assertNull(column.getDecoratedValue(5));

		final ChunkedColumn<Object> plain = new ChunkedColumn<>(4, true, null);
		plain.write(0, "a");
		// Chunks of a plain column do not implement IDecoratedArray, so getDecoratedValue is
		// expected to throw ClassCastException.
		assertThrows(ClassCastException.class, () -> plain.getDecoratedValue(0));
	}
}
