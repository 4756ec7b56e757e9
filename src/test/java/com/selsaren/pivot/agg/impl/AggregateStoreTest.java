/*
 * Tests AggregateStore, which keeps one column per measure followed by a contributors.COUNT
 * column. Rows are filled through bindings: bindSource reads the columns of a source table and
 * bindAggregates reads another store. A binding's copy sets a destination row from one source row,
 * and its aggregate folds one more source row into it. The tests cover column names and types, the
 * registered functions, freeing and clearing rows, combining stores through row maps, filtering by
 * measure name, serialization, cloning and spawning. A user-defined aggregation built from
 * serializable dynamic proxies must keep working after a round trip.
 */
package com.selsaren.pivot.agg.impl;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixdaro.agg.IUserDefinedAggregation;
import com.ixdaro.column.LazyChunkedCompositeColumn;
import com.ixdaro.column.impl.ChunkedColumn;
import com.selsaren.agg.IAggregationBinding;
import com.selsaren.agg.IGenericAggregationFunction;
import com.selsaren.agg.IHistory;
import com.selsaren.agg.IMultiSourceAggregationFunction;
import com.selsaren.agg.impl.DistinctCountFunction;
import com.selsaren.chunk.IArray;
import com.selsaren.chunk.IArrayReader;
import com.selsaren.chunk.IChunkComposite;
import com.selsaren.column.IColumn;
import com.selsaren.column.IColumnarTable;
import com.selsaren.pivot.agg.IAggregateStore;
import com.selsaren.pivot.agg.IAggregateStoreBinding;
import com.selsaren.pivot.agg.IAggregatedElement;
import com.selsaren.serialization.SerializableFunction;
import com.selsaren.store.Types;
import com.selsaren.store.impl.ChunkFactory;
import com.selsaren.trove.impl.QObjectIntMap;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

class AggregateStoreTest {

	/**
	 * Counts the rows of the price field with the registered COUNT function. Its column is read as
	 * a long.
	 */
	static final IAggregatedElement ROWS = SingleFieldAggregatedElement.fromRegistry("rows", "price", Types.TYPE_DOUBLE, "COUNT");
	/**
	 * Counts distinct cities. Its cell holds an IHistory whose content is the count as a Long.
	 */
	static final IAggregatedElement CITIES =
			new SingleFieldAggregatedElement("cities", "city", Types.TYPE_OBJECT, new DistinctCountFunction());
	/**
	 * Fetched from the function registry by name; its measures sum, over contributing rows, the
	 * product of their fields.
	 */
	static final IMultiSourceAggregationFunction SUM_PRODUCT = (IMultiSourceAggregationFunction) IGenericAggregationFunction.getFunction("SUM_PRODUCT");

	/** A source table over the given columns. */
	static IColumnarTable source(final List<String> names, final IColumn<?>... columns) {
		// The proxy answers getColumnIndex with the name's position in names, which is -1 when
		// absent. Every other call returns the column at the int index given as first argument, so
		// names and columns must line up.
		return (IColumnarTable) Proxy.newProxyInstance(IColumnarTable.class.getClassLoader(), new Class<?>[] { IColumnarTable.class },
				(p, m, a) -> m.getName().equals("getColumnIndex") ? names.indexOf(a[0]) : columns[(int) a[0]]);
	}

	/** A store of 8 rows (2 chunks) whose row 5 aggregates 4 source rows and row 1 one. */
	static AggregateStore filledStore() {
		// With a chunk size of 4, ensureCapacity(6) leaves the store at two chunks, 8 rows, as
		// aggregatesCopiesAndFreesRows asserts.
		final AggregateStore store = new AggregateStore(List.of(ROWS, CITIES), 4, true, 16);
		store.ensureCapacity(6);
		final ChunkedColumn<Object> price = new ChunkedColumn<>(Types.TYPE_DOUBLE, 4, true, null);
		final ChunkedColumn<Object> city = new ChunkedColumn<>(Types.TYPE_OBJECT, 4, true, null);
		// The null in source row 3 is not counted as a distinct city, so row 5 ends up with 2
		// distinct cities from 4 contributing rows.
		final Object[] cities = { "Paris", "Lyon", "Paris", null };
		for (int r = 0; r < 4; r++) {
			price.writeDouble(r, r);
			city.write(r, cities[r]);
		}
		final IAggregateStoreBinding binding = store.bindSource(source(List.of("price", "city"), price, city));
		// copy starts row 5 from source row 0 and each aggregate adds one more, giving row 5 a
		// count of 4. copy(1, 1) gives row 1 a count of 1 with Lyon only.
		binding.copy(0, 5);
		binding.aggregate(1, 5);
		binding.aggregate(2, 5);
		binding.aggregate(3, 5);
		binding.copy(1, 1);
		return store;
	}

	static long distinct(final IAggregateStore store, final int row, final int column) {
		// Unwraps the distinct-count cell: an IHistory whose content is a Long.
		return (Long) ((IHistory) store.read(row, column)).getContent();
	}

	@Test
	void createsOneColumnPerMeasureAndTheCount() {
		final MultiFieldAggregatedElement pairsMeasure = new MultiFieldAggregatedElement("pairs", List.of("a", "b"), Types.TYPE_DOUBLE, SUM_PRODUCT);
		// Columns follow the measure order, and the count column comes last at index 3.
		final AggregateStore store = new AggregateStore(List.of(ROWS, CITIES, pairsMeasure), false);

		assertEquals(List.of("rows", "cities", "pairs", "contributors.COUNT"),
				List.of(store.getColumnName(0), store.getColumnName(1), store.getColumnName(2), store.getColumnName(3)));
		assertEquals(3, store.getCountColumnIndex());
		assertEquals(Types.TYPE_LONG, store.getColumnDataType(0));
		// A plain count reads as TYPE_LONG, while the distinct count reads as the nullable long
		// type.
		assertEquals(Types.TYPE_LONG_NULLABLE, store.getColumnDataType(1));
		assertEquals(Types.TYPE_LONG, store.getColumnDataType(3));
		assertArrayEquals(new String[] { "a", "b" }, store.getColumnInputFieldNames(2));
		assertArrayEquals(new String[] { "city" }, store.getColumnInputFieldNames(1));
		assertEquals(Set.of("rows", "cities", "pairs", "contributors.COUNT"), store.getAvailableMeasures());

		// A second measure with the same name is refused when the store is built.
		final IllegalStateException twice = assertThrows(IllegalStateException.class, () -> new AggregateStore(List.of(ROWS, ROWS), true));
		assertEquals("The measure rows has already been defined", twice.getMessage());
	}

	@Test
	void sumsMinimumsMaximumsAndSumsOfProductsWithTheRegisteredFunctions() {
		final List<IAggregatedElement> measures = List.of(SingleFieldAggregatedElement.fromRegistry("sum", "qty", Types.TYPE_INT, "SUM"),
				SingleFieldAggregatedElement.fromRegistry("min", "price", Types.TYPE_DOUBLE, "MIN"),
				SingleFieldAggregatedElement.fromRegistry("max", "qty", Types.TYPE_INT, "MAX"),
				new MultiFieldAggregatedElement("sumProduct", List.of("qty", "price"), Types.TYPE_DOUBLE, SUM_PRODUCT));
		final ChunkedColumn<Object> qty = new ChunkedColumn<>(Types.TYPE_INT, 4, true, null);
		final ChunkedColumn<Object> price = new ChunkedColumn<>(Types.TYPE_DOUBLE, 4, true, null);
		// Worked numbers: store row 0 takes source rows 0 and 1, second's row 0 takes source row
		// 2, and second's row 0 is then folded into store row 0. That gives sum 3+5-2 = 6, min
		// price 0.5, max qty 5, sum of products 3*4 + 5*0.5 + (-2)*1.5 = 11.5, and a count of 3.
		final int[] qties = { 3, 5, -2 };
		final double[] prices = { 4, 0.5, 1.5 };
		for (int r = 0; r < 3; r++) {
			qty.writeInt(r, qties[r]);
			price.writeDouble(r, prices[r]);
		}
		final IColumnarTable table = source(List.of("qty", "price"), qty, price);
		final AggregateStore store = new AggregateStore(measures, 4, true, 16);
		// An empty store with the same measures and a chunk size of 4, filled separately and then
		// used as a source of aggregates.
		final AggregateStore second = store.spawn(4, true);
		store.ensureCapacity(1);
		second.ensureCapacity(1);
		store.bindSource(table).copy(0, 0);
		store.bindSource(table).aggregate(1, 0);
		second.bindSource(table).copy(2, 0);
		// Folding one store into another also adds its contributor count, so the count of 2 here
		// plus 1 from second gives 3.
		store.bindAggregates(second).aggregate(0, 0);

		// The sum of an int field is stored as a long, while the max keeps the field's int type.
		assertEquals(List.of(Types.TYPE_LONG, Types.TYPE_INT), List.of(store.getColumnDataType(0), store.getColumnDataType(2)));
		assertEquals(6L, store.readLong(0, 0));
		assertEquals(0.5, store.readDouble(0, 1));
		assertEquals(5, store.readInt(0, 2));
		assertEquals(12 + 2.5 - 3, store.readDouble(0, 3));
		assertEquals(3L, store.count(0));
		// A function name absent from the registry is refused with a message naming it.
		assertTrue(assertThrows(IllegalArgumentException.class, () -> SingleFieldAggregatedElement.fromRegistry("avg", "qty", Types.TYPE_INT, "AVG"))
				.getMessage().startsWith("Unknown aggregation function: AVG."));
	}

	@Test
	void aggregatesCopiesAndFreesRows() {
		final AggregateStore store = filledStore();
		// Two chunks of 4 rows after ensureCapacity(6).
		assertEquals(8, store.capacity());
		assertEquals(4L, store.count(5));
		assertEquals(4L, store.readLong(5, 0));
		assertEquals(2L, distinct(store, 5, 1));
		assertEquals(1L, store.count(1));
		assertEquals(0L, store.count(0));

		// writeLong overwrites a measure cell directly, without going through a binding.
		store.writeLong(2, 0, 7L);
		assertEquals(7L, store.readLong(2, 0));

		final AggregateStore copy = store.spawn(4, true);
		copy.ensureCapacity(1);
		// Row 5 (4 rows, Paris and Lyon) plus row 1 (1 row, Lyon) gives a count of 5 and still 2
		// distinct cities.
		copy.bindAggregates(store).copy(5, 0);
		copy.bindAggregates(store).aggregate(1, 0);
		assertEquals(5L, copy.count(0));
		assertEquals(2L, distinct(copy, 0, 1));

		final AggregateStore rowsOnly = new AggregateStore(List.of(ROWS), 4, true, 16);
		rowsOnly.ensureCapacity(1);
		// rowsOnly binds only the measures it shares with store. Here its rows cell gets 4 while
		// its own count column stays at 0.
		rowsOnly.partialBindAggregates(store, false).aggregate(5, 0);
		assertEquals(4L, rowsOnly.readLong(0, 0));
		assertEquals(0L, rowsOnly.count(0));
		// Binding in the other direction fails, because rowsOnly lacks the cities measure that
		// store needs.
		assertThrows(IllegalArgumentException.class, () -> store.bindAggregates(rowsOnly));

		// Freeing a row resets its count to 0 and its distinct-count cell to null.
		store.freeRow(5);
		assertEquals(0L, store.count(5));
		assertNull(store.read(5, 1));

		// clear empties every row, including row 1, which still had a count of 1.
		store.clear();
		assertEquals(0L, store.count(1));

		// clearMeasure answers false for the count column and for unknown names, and true for a
		// real measure. After that, reading the cleared measure throws IllegalStateException.
		assertFalse(store.clearMeasure("contributors.COUNT"));
		assertFalse(store.clearMeasure("nope"));
		assertTrue(store.clearMeasure("cities"));
		assertThrows(IllegalStateException.class, () -> store.read(1, 1));
	}

	@Test
	void refusesASourceWithoutTheMeasureField() {
		final AggregateStore store = new AggregateStore(List.of(ROWS, CITIES), 4, true, 16);
		final IllegalArgumentException missing = assertThrows(IllegalArgumentException.class,
				() -> store.bindSource(source(List.of("price", "city"), new ChunkedColumn<>(4, true, null), null)));
		assertEquals("Cannot bind the aggregate store to its source. A column is missing on the source side: city", missing.getMessage());
	}

	@Test
	void combinesAggregatingOrOverwritingDuplicates() {
		for (final boolean aggregate : new boolean[] { true, false }) {
			final AggregateStore first = filledStore();
			final AggregateStore second = filledStore();
			// Rows 1 and 5 of the second store go to result rows 5 and 6.
			final int[] secondToResult = { -1, 5, -1, -1, -1, 6, -1, -1 };
			// The first store's rows keep their own row numbers in the result, and second's rows
			// go through secondToResult. Row 5 therefore receives the first store's row 5 (count
			// 4) and second's row 1 (count 1): 5 when aggregating, while overwriting keeps
			// second's 1.
			final AggregateStore result = first.combineWith(new IAggregateStore[] { second }, new int[][] { secondToResult },
					List.of("rows", "cities"), 8, aggregate);
			assertEquals(List.of(0, 1, 2), List.of(result.getColumnIndex("rows"), result.getColumnIndex("cities"), result.getCountColumnIndex()));
			assertEquals(1L, result.count(1));
			assertEquals(4L, result.count(6));
			assertEquals(aggregate ? 5L : 1L, result.count(5));
			assertEquals(aggregate ? 5L : 1L, result.readLong(5, 0));
			// Merging Paris and Lyon with Lyon stays at 2 distinct cities. Overwriting keeps only
			// Lyon's 1.
			assertEquals(aggregate ? 2L : 1L, distinct(result, 5, 1));
		}
	}

	@Test
	void combineAggregatesMeasuresMissingFromThisStoreOnResultRowsPastTheSourceCapacity() {
		final AggregateStore counts = new AggregateStore(List.of(ROWS), 4, true, 16);
		final AggregateStore first = filledStore();
		final AggregateStore second = filledStore();
		// The first store fills result rows 3 and 100, past its own capacity of 8 rows.
		final int[] firstToResult = { -1, 3, -1, -1, -1, 100, -1, -1 };
		final int[] secondToResult = { -1, 100, -1, -1, -1, 7, -1, -1 };
		// Only cities is asked for, and counts itself has no cities measure. Row 3 gets first's
		// row 1, row 7 gets second's row 5, and row 100 merges first's row 5 (4 rows) with
		// second's row 1 (1 row).
		final AggregateStore result = counts.combineWith(new IAggregateStore[] { first, second },
				new int[][] { firstToResult, secondToResult }, List.of("cities"), 128, true);
		// A measure that was not requested is absent from the result.
		assertEquals(-1, result.getColumnIndex("rows"));
		final int cities = result.getColumnIndex("cities");
		assertEquals(1L, distinct(result, 3, cities));
		assertEquals(1L, result.count(3));
		assertEquals(2L, distinct(result, 100, cities));
		assertEquals(5L, result.count(100));
	}

	@Test
	void filtersByName() throws Exception {
		final AggregateStore store = filledStore();
		// The repeated name collapses: the view keeps cities at index 0 and the count column at
		// index 1.
		final IAggregateStore view = store.filterByName(List.of("cities", "cities"));
		assertEquals(List.of("cities", "contributors.COUNT"), view.getColumnNames());
		assertEquals(1, view.getCountColumnIndex());
		assertEquals(0, view.getColumnIndex("cities"));
		assertEquals(-1, view.getColumnIndex("rows"));
		assertEquals(Set.of("cities", "contributors.COUNT"), view.getAvailableMeasures());
		assertEquals(2L, distinct(view, 5, 0));
		assertEquals(4L, view.readLong(5, 1));

		// Serializing the view yields a plain AggregateStore holding only the filtered columns.
		final IAggregateStore read = roundTrip(view);
		assertEquals(AggregateStore.class, read.getClass());
		assertEquals(List.of("cities", "contributors.COUNT"), List.of(read.getColumnName(0), read.getColumnName(1)));
		assertEquals(4L, read.count(5));
		assertEquals(2L, distinct(read, 5, 0));

		// Spawning from the view keeps only its two columns.
		final IAggregateStore spawned = view.spawn(4, true);
		assertEquals(2, spawned.getColumnCount());
		assertEquals(1, spawned.getCountColumnIndex());

		// An empty selection and an unknown measure name are both refused.
		assertEquals("No measures are selected", assertThrows(IllegalArgumentException.class, () -> store.filterByName(List.of())).getMessage());
		assertTrue(assertThrows(IllegalArgumentException.class, () -> store.filterByName(List.of("nope"))).getMessage()
				.startsWith("Measure nope does not belong to this store."));
	}

	@Test
	void partialStoreRequiresTheCountColumn() {
		final AggregateStore store = filledStore();
		final QObjectIntMap<String> measures = new QObjectIntMap<>(-1, 1);
		measures.put("cities", 0);
		// Only column 1 (cities) is selected and the count column is left out, which the
		// partial-store constructor rejects.
		final IllegalArgumentException noCount = assertThrows(IllegalArgumentException.class,
				() -> new AggregateStore(store, 4, new int[] { 1 }, measures, true));
		assertEquals("The count column must be selected", noCount.getMessage());
	}

	@Test
	void serializesClonesAndSpawns() throws Exception {
		final AggregateStore store = filledStore();
		// After a round trip the copy keeps the capacity, counts and distinct counts, and freeing
		// a row still works on it.
		final AggregateStore read = roundTrip(store);
		assertEquals(store.getColumnNames(), read.getColumnNames());
		assertEquals(store.getAvailableMeasures(), read.getAvailableMeasures());
		assertEquals(8, read.capacity());
		assertEquals(4L, read.count(5));
		assertEquals(4L, read.readLong(5, 0));
		assertEquals(2L, distinct(read, 5, 1));
		read.freeRow(5);
		assertEquals(0L, read.count(5));

		// clone keeps the filled rows.
		final AggregateStore clone = store.clone();
		assertEquals(4L, clone.count(5));
		assertEquals(2L, distinct(clone, 5, 1));
		assertEquals(1L, clone.count(1));

		// Spawning without a chunk size gives an empty store with a chunk size of 1024 and the
		// same columns.
		final IAggregateStore spawned = store.spawn(true);
		assertEquals(0, spawned.capacity());
		assertEquals(1024, spawned.getChunkSize());
		assertEquals(store.getColumnNames(), spawned.getColumnNames());
	}

	/** A handler that is written with the store. */
	interface Handler extends InvocationHandler, Serializable {}

	/**
	 * The proxy is serializable only when the handler is, which is why handlers here implement
	 * Handler.
	 */
	@SuppressWarnings("unchecked")
	static <T> T proxy(final Class<T> type, final Handler handler) {
		return (T) Proxy.newProxyInstance(AggregateStoreTest.class.getClassLoader(), new Class<?>[] { type }, handler);
	}

	static IArrayReader buffer(final double sum) {
		// Every call on this reader returns sum, so readDouble at any index yields it.
		return proxy(IArrayReader.class, (p, m, a) -> sum);
	}

	/** A user-defined sum of one field: its buffer holds the sum, its chunks are composite. */
	static final IUserDefinedAggregation USER_SUM = proxy(IUserDefinedAggregation.class, (p, m, a) -> switch (m.getName()) {
		// The proxy dispatches on the method name. Its terminate function reads the buffer's
		// double, its buffer is a single double, and it reads the price field.
		case "getTerminateFunction" -> (SerializableFunction<IArrayReader, Object>) b -> b.readDouble(0);
		case "getBufferTypes" -> new int[] { Types.TYPE_DOUBLE };
		case "getAggregatedDataType" -> Types.TYPE_DOUBLE;
		case "getSourceIdentifiers" -> List.of("price");
		// The binding gets the source readers and the destination array. copy stores a new buffer
		// holding the source value, and aggregate stores one holding the old value plus the source
		// value.
		case "bindSources" -> new IAggregationBinding() {
			final IArrayReader source = ((IArrayReader[]) a[0])[0];
			final IArray destination = (IArray) a[1];

			@Override
			public void copy(final int from, final int to) {
				destination.write(to, buffer(source.readDouble(from)));
			}

			@Override
			public void aggregate(final int from, final int to) {
				destination.write(to, buffer(destination.readDouble(to) + source.readDouble(from)));
			}
		};
		// Any other call is answered with a ChunkFactory whose chunks are composite proxies
		// keeping buffers in a plain array of the requested size. copy and write store a buffer,
		// read returns it, and every other chunk call answers TYPE_OBJECT.
		default -> new ChunkFactory<>((boolean) a[0], null, (allocator, settings, size) -> {
			final IArrayReader[] buffers = new IArrayReader[size];
			return proxy(IChunkComposite.class, (c, cm, ca) -> switch (cm.getName()) {
				case "copy", "write" -> buffers[(int) ca[0]] = (IArrayReader) ca[1];
				case "read" -> buffers[(int) ca[0]];
				default -> Types.TYPE_OBJECT;
			});
		});
	});

	@Test
	void aUserDefinedAggregationGoesOnAfterItIsReadBack() throws Exception {
		final ChunkedColumn<Object> price = new ChunkedColumn<>(Types.TYPE_DOUBLE, 4, true, null);
		price.writeDouble(0, 2);
		price.writeDouble(1, 3);
		final IMultiSourceAggregationFunction function = proxy(IMultiSourceAggregationFunction.class,
				(p, m, a) -> m.getName().equals("createAggregation") ? USER_SUM : "USER_SUM");
		final AggregateStore store = new AggregateStore(
				List.of(new MultiFieldAggregatedElement("userSum", List.of("price"), Types.TYPE_DOUBLE, function)), 4, true, 16);
		store.ensureCapacity(1);
		store.bindSource(source(List.of("price"), price)).copy(0, 0);
		// After the round trip, binding the source again and aggregating row 1 adds 3 to the 2
		// copied before, giving 5 and a count of 2.
		final AggregateStore read = roundTrip(store);
		read.bindSource(source(List.of("price"), price)).aggregate(1, 0);
		assertEquals(5d, read.readDouble(0, 0));
		assertEquals(2L, read.count(0));

		// The same aggregation used directly in a lazy composite column. Row 6 is written from row
		// 5's value plus 3 after the column has been round-tripped.
		final LazyChunkedCompositeColumn<Double> column = new LazyChunkedCompositeColumn<>(USER_SUM, 4, true, null);
		column.copy(5, buffer(2));
		final LazyChunkedCompositeColumn<Double> readColumn = roundTrip(column);
		readColumn.copy(6, buffer(readColumn.read(5) + 3));
		assertEquals(List.of(2d, 5d), List.of(readColumn.read(5), readColumn.read(6)));
	}

	@SuppressWarnings("unchecked")
	static <T> T roundTrip(final Object object) throws Exception {
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(object);
		}
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
			return (T) in.readObject();
		}
	}
}
