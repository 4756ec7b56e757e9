/*
 * Tests the record format: finding field indexes and names, and turning a format into its
 * dictionarized form and back. The dictionary is a proxy over two cities, so only the string field
 * gets codes while the int and double fields keep their types.
 */
package com.selsaren.store.record;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.selsaren.dic.IDictionary;
import com.selsaren.store.Types;
import com.selsaren.store.record.impl.DictionaryProviderFromArray;
import com.selsaren.store.record.impl.RecordFormat;

import java.lang.reflect.Proxy;
import java.util.List;

import org.junit.jupiter.api.Test;

class RecordFormatTest {

	/**
	 * Three fields with their defaults, Java classes and store types, given in the same order.
	 */
	static final RecordFormat FORMAT = new RecordFormat(new String[] { "id", "city", "price" },
			new Object[] { 0, "N/A", 0d },
			new Class<?>[] { int.class, String.class, double.class },
			new int[] { Types.TYPE_INT, Types.TYPE_STRING, Types.TYPE_DOUBLE });

	@Test
	void findsFieldIndexesAndNames() {
		// Indexes follow the order of the names, and a repeated name gives its index again.
		assertArrayEquals(new int[] { 2, 0, 2 }, IRecordFormat.getFieldIndexes(FORMAT, List.of("price", "id", "price")));
		final IllegalArgumentException unknown = assertThrows(IllegalArgumentException.class,
				() -> IRecordFormat.getFieldIndexes(FORMAT, List.of("id", "nope")));
		assertEquals("nope does not exist in: [id, city, price]", unknown.getMessage());
		// The names are joined by commas with no spaces.
		assertEquals("city,price", FORMAT.getFieldNames(new gnu.trove.list.array.TIntArrayList(new int[] { 1, 2 })));
	}

	@Test
	void dictionarizesAndUndictionarizes() {
		// A city's position in this array is its dictionary code: "N/A" is 0 and "Paris" is 1.
		final String[] cities = { "N/A", "Paris" };
		// "read" turns a code into its city; every other method returns the index of its first
		// argument, so it maps a city to its code.
		@SuppressWarnings("unchecked")
		final IDictionary<Object> dictionary = (IDictionary<Object>) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IDictionary.class },
				(p, m, a) -> m.getName().equals("read") ? cities[(int) a[0]] : (Object) List.of(cities).indexOf(a[0]));
		// Only field 1 has a dictionary; the null entries leave id and price as they are.
		final DictionaryProviderFromArray dictionaries = new DictionaryProviderFromArray(new IDictionary<?>[] { null, dictionary, null });

		final IRecordFormat dictionarized = IRecordFormat.dictionarize(FORMAT, dictionaries);
		assertEquals(Types.dictionarize(Types.TYPE_STRING), dictionarized.getType(1));
		// The default "N/A" is replaced by its code 0.
		assertEquals(0, dictionarized.getDefault(1));
		assertEquals(Types.TYPE_DOUBLE, dictionarized.getType(2));
		assertEquals(FORMAT.getFieldNames(), dictionarized.getFieldNames());
		// The types held before dictionarizing stay available.
		assertArrayEquals(new int[] { Types.TYPE_INT, Types.TYPE_STRING, Types.TYPE_DOUBLE }, dictionarized.getNonDictionarizedTypes());

		final IRecordFormat plain = IRecordFormat.undictionarize(dictionarized, dictionaries);
		assertEquals(Types.TYPE_STRING, plain.getType(1));
		// Undictionarizing reads code 0 back as "N/A".
		assertEquals("N/A", plain.getDefault(1));
		assertEquals(2, plain.getFieldIndex("price"));
		assertEquals(-1, plain.getFieldIndex("nope"));
	}
}
