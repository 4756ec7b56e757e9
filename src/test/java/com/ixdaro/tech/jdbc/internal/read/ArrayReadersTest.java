/*
 * Exercises the readers that turn JDBC Array values and JSON text into vectors, including their
 * null handling and error messages. JDBC arrays are faked with a dynamic proxy that supports
 * getArray alone. Vectors are compared through their random-access form.
 */
package com.ixdaro.tech.jdbc.internal.read;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixdaro.tech.core.api.exceptions.IxdaRoRuntimeException;
import com.ixdaro.tech.jdbc.internal.read.JdbcReaderUtils.ArrayWithOnlyNullBehavior;
import com.selsaren.vector.IRandomAccessVector;
import com.selsaren.vector.IVector;
import com.selsaren.vector.array.impl.ArrayDoubleVector;

import java.lang.reflect.Proxy;
import java.sql.Array;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;

class ArrayReadersTest {

	/**
	 * The proxy answers getArray with the given content and throws on any other Array method, so a
	 * reader calling anything else fails the test.
	 */
	private static Array sqlArray(final Object content) {
		return (Array) Proxy.newProxyInstance(Array.class.getClassLoader(), new Class<?>[] { Array.class },
				(proxy, method, args) -> {
					if (method.getName().equals("getArray")) {
						return content;
					}
					throw new UnsupportedOperationException(method.getName());
				});
	}

	/**
	 * Copies each element of the vector, boxed by read, into a list for equality checks.
	 */
	private static List<Object> content(final IVector vector) {
		final IRandomAccessVector v = vector.toRandomAccessVector();
		return IntStream.range(0, v.size()).mapToObj(v::read).collect(Collectors.toList());
	}

	@Test
	void jdbcArraysBecomeVectors() throws Exception {
		final IVector doubles = new JdbcDoubleArrayReader(ArrayWithOnlyNullBehavior.THROW)
				.read(sqlArray(new Double[] { 1.5, 2d }));
		assertEquals(List.of(1.5, 2d), content(doubles));
		assertEquals(List.of(3L, 4L),
				content(new JdbcLongArrayReader(ArrayWithOnlyNullBehavior.THROW).read(sqlArray(new long[] { 3, 4 }))));
		// The int reader accepts an Object[] of doubles and yields 2 for 2.9, dropping the
		// fraction.
		assertEquals(List.of(2),
				content(JdbcReaderUtils.getIntArrayVector(sqlArray(new Object[] { 2.9 }), ArrayWithOnlyNullBehavior.THROW)));
		// Under RETURN_NULL, a null input gives null rather than a vector.
		assertNull(new JdbcFloatArrayReader(ArrayWithOnlyNullBehavior.RETURN_NULL).read(null));

		final Object[] nulls = { null, null };
		// An array holding only nulls gives null under RETURN_NULL and a parsing error under
		// THROW.
		assertNull(JdbcReaderUtils.getDoubleArrayVector(sqlArray(nulls), ArrayWithOnlyNullBehavior.RETURN_NULL));
		final IxdaRoRuntimeException parsing = assertThrows(IxdaRoRuntimeException.class,
				() -> new JdbcDoubleArrayReader(ArrayWithOnlyNullBehavior.THROW).read(sqlArray(nulls)));
		assertEquals(AJdbcArrayReader.PARSING_ERROR, parsing.getMessage());

		// A String is not a java.sql.Array, so the message appends the rejected class to
		// WRONG_TYPE_ERROR.
		final IxdaRoRuntimeException wrongType = assertThrows(IxdaRoRuntimeException.class,
				() -> new JdbcObjectArrayReader().read("[1]"));
		assertEquals(AJdbcArrayReader.WRONG_TYPE_ERROR + String.class, wrongType.getMessage());
		// The object reader refuses a primitive int[] content and puts its class in the message.
		final IxdaRoRuntimeException primitive = assertThrows(IxdaRoRuntimeException.class,
				() -> JdbcReaderUtils.getObjectArrayVector(sqlArray(new int[] { 1 })));
		assertEquals(JdbcReaderUtils.INVALID_CLASS_ERROR + int[].class, primitive.getMessage());
	}

	@Test
	void jsonTextBecomesVectors() {
		// The JSON literal NaN is accepted and kept as a NaN double in an array-backed vector.
		final IVector doubles = new JsonDoubleArrayReader().read("[1.5,2,NaN]");
		assertInstanceOf(ArrayDoubleVector.class, doubles);
		assertTrue(Double.isNaN(doubles.toRandomAccessVector().readDouble(2)));
		assertEquals(List.of("a", "b"), content(new JsonObjectArrayReader(String.class).read("[\"a\",\"b\"]")));
		// The JSON text null gives null, just like a null input.
		assertNull(new JsonLongArrayReader().read("null"));
		assertNull(new JsonIntegerArrayReader().read(null));

		// Truncated JSON is wrapped in IxdaRoRuntimeException, and its message quotes the input
		// text.
		final IxdaRoRuntimeException malformed = assertThrows(IxdaRoRuntimeException.class,
				() -> new JsonFloatArrayReader().read("[1,"));
		assertTrue(malformed.getMessage().startsWith("Could not deserialize json [1, to type"));
		// A non-text input such as an Integer is refused, with its class in the message.
		final IxdaRoRuntimeException wrongType = assertThrows(IxdaRoRuntimeException.class,
				() -> new JsonDoubleArrayReader().read(3));
		assertEquals(AJsonArrayReader.WRONG_TYPE_ERROR + Integer.class, wrongType.getMessage());
	}
}
