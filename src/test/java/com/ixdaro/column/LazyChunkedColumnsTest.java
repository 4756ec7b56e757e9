/*
 * Checks lazily chunked columns in two cases. The first takes its chunks from an aggregation:
 * unwritten rows give defaults, and written rows keep their values. The second is a composite
 * column over a user-defined aggregation, whose buffers are copied in and whose reads apply the
 * terminate function. Dynamic proxies implement the aggregation, its chunks and the input buffer.
 */
package com.ixdaro.column;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixdaro.agg.IUserDefinedAggregation;
import com.selsaren.agg.IHistory;
import com.selsaren.agg.impl.CountFunction;
import com.selsaren.agg.impl.DistinctCountFunction;
import com.selsaren.chunk.IArrayReader;
import com.selsaren.chunk.IChunkComposite;
import com.selsaren.serialization.SerializableFunction;
import com.selsaren.store.Types;
import com.selsaren.store.impl.ChunkFactory;

import java.lang.reflect.Proxy;

import org.junit.jupiter.api.Test;

class LazyChunkedColumnsTest {

	@SuppressWarnings("unchecked")
	static <T> T proxy(final Class<T> type, final java.lang.reflect.InvocationHandler handler) {
		// Builds a JDK dynamic proxy of a single interface, routing every method call to the
		// handler.
		return (T) Proxy.newProxyInstance(LazyChunkedColumnsTest.class.getClassLoader(), new Class<?>[] { type }, handler);
	}

	@Test
	void takesItsChunksFromItsAggregation() {
		final LazyChunkedColumnWithAggregation<Long> counts =
				new LazyChunkedColumnWithAggregation<>(new CountFunction().createAggregation("x", Types.TYPE_LONG), 4, true, null);
		// Row 6 was never written, so the count column is expected to read 0 there.
		assertEquals(0L, counts.readLong(6));
		counts.writeLong(6, 3L);
		assertEquals(3L, counts.readLong(6));

		final LazyChunkedColumnWithAggregation<Object> histories =
				new LazyChunkedColumnWithAggregation<>(new DistinctCountFunction().createAggregation("x", Types.TYPE_INT), 4, true, null);
		// Before any write, row 2 of the distinct-count column is expected to be null.
		assertTrue(histories.isNull(2));
		histories.write(9, new DistinctCountFunction().createHistory(Types.TYPE_INT));
		// A fresh history holds no values, so its content is 0.
		assertEquals(0L, ((IHistory) histories.read(9)).getContent());
	}

	@Test
	void copiesBuffersAndTerminatesOnRead() {
		// A user-defined average: its buffer holds a sum and a count.
		final SerializableFunction<IArrayReader, Object> average = buffer -> buffer.readDouble(0) / buffer.readLong(1);
		// The handler answers by method name. Any other method is treated as the chunk-factory
		// request, whose first argument is passed to ChunkFactory as a boolean.
		final IUserDefinedAggregation udaf = proxy(IUserDefinedAggregation.class, (p, m, a) -> switch (m.getName()) {
			case "getTerminateFunction" -> average;
			case "getBufferTypes" -> new int[] { Types.TYPE_DOUBLE, Types.TYPE_LONG };
			case "getAggregatedDataType" -> Types.TYPE_DOUBLE;
			default -> new ChunkFactory<>((boolean) a[0], null, (allocator, settings, size) -> {
				final IArrayReader[] buffers = new IArrayReader[size];
				// copy stores the buffer at the given row, and every call returns the buffer
				// stored at its row, so a row never copied gives null.
				return proxy(IChunkComposite.class, (c, cm, ca) -> {
					if (cm.getName().equals("copy")) {
						buffers[(int) ca[0]] = (IArrayReader) ca[1];
					}
					return buffers[(int) ca[0]];
				});
			});
		});
		// readDouble always returns 6 and every other read returns 3L, so the buffer holds a sum
		// of 6 and a count of 3.
		final IArrayReader buffer = proxy(IArrayReader.class, (p, m, a) -> m.getName().equals("readDouble") ? (Object) 6d : (Object) 3L);

		final LazyChunkedCompositeColumn<Double> column = new LazyChunkedCompositeColumn<>(udaf, 4, true, null);
		column.copy(5, buffer);
		// Terminate computes 6.0 / 3 = 2.0, and both the boxed and the double read must give it.
		assertEquals(2d, column.read(5));
		assertEquals(2d, column.readDouble(5));
		// Row 1 was never copied, so its read is expected to be null.
		assertNull(column.read(1));
		assertTrue(column.isNull(4));
	}
}
