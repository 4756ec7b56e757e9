package com.ixdaro.tech.jdbc.internal.read;

import com.ixdaro.tech.core.api.exceptions.IxdaRoRuntimeException;
import com.selsaren.vector.IVector;
import com.selsaren.vector.array.impl.ArrayDoubleVector;
import com.selsaren.vector.array.impl.ArrayFloatVector;
import com.selsaren.vector.array.impl.ArrayIntegerVector;
import com.selsaren.vector.array.impl.ArrayLongVector;
import com.selsaren.vector.array.impl.ArrayObjectVector;

import java.sql.Array;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Objects;
import java.util.function.Function;

/**
 * Utils to read JDBC values into vectors.
 */
public class JdbcReaderUtils {

	/**
	 * Used only by getObjectArrayVector, when the driver returns a primitive array.
	 */
	static final String INVALID_CLASS_ERROR = "Content of the array should be of type Object[], but found ";

	private JdbcReaderUtils() {
		// Utility class, not meant to be instantiated
	}

	/**
	 * Behaviour to adopt in the case where the array only contains {@code null} values.
	 */
	public enum ArrayWithOnlyNullBehavior {
		/** Should throw. */
		THROW,
		/** Should consider the array is null. */
		RETURN_NULL
	}

	/**
	 * Extracts from a {@link java.sql.Array jdbcArray} a vector of {@code double}.
	 *
	 * @param jdbcArray The jdbcArray to read into an {@link IVector}.
	 * @param arrayWithOnlyNullBehavior The behaviour to adopt in the case where the array only contains {@code null} values.
	 * @return The vector, or {@code null} if the array only contains {@code null} values and the behaviour is {@link ArrayWithOnlyNullBehavior#RETURN_NULL}.
	 * @throws SQLException If anything goes wrong.
	 */
	public static IVector getDoubleArrayVector(final Array jdbcArray, final ArrayWithOnlyNullBehavior arrayWithOnlyNullBehavior) throws SQLException {
		// getArray decides the route: any Object[] is unboxed element by element, and anything
		// else is cast straight to double[].
		return getVector(jdbcArray.getArray(), boxedValues -> new ArrayDoubleVector(objectArrayToDoubleArray(boxedValues)), primitiveArray -> new ArrayDoubleVector((double[]) primitiveArray), arrayWithOnlyNullBehavior);
	}

	/**
	 * Extracts from a {@link java.sql.Array jdbcArray} a vector of {@code float}.
	 *
	 * @param jdbcArray The jdbcArray to read into an {@link IVector}.
	 * @param arrayWithOnlyNullBehavior The behaviour to adopt in the case where the array only contains {@code null} values.
	 * @return The vector, or {@code null} if the array only contains {@code null} values and the behaviour is {@link ArrayWithOnlyNullBehavior#RETURN_NULL}.
	 * @throws SQLException If anything goes wrong.
	 */
	public static IVector getFloatArrayVector(final Array jdbcArray, final ArrayWithOnlyNullBehavior arrayWithOnlyNullBehavior) throws SQLException {
		// Same dispatch as the double case. A boxed Double narrows to float through floatValue.
		return getVector(jdbcArray.getArray(), boxedValues -> new ArrayFloatVector(objectArrayToFloatArray(boxedValues)), primitiveArray -> new ArrayFloatVector((float[]) primitiveArray), arrayWithOnlyNullBehavior);
	}

	/**
	 * Extracts from a {@link java.sql.Array jdbcArray} a vector of {@code int}.
	 *
	 * @param jdbcArray The jdbcArray to read into an {@link IVector}.
	 * @param arrayWithOnlyNullBehavior The behaviour to adopt in the case where the array only contains {@code null} values.
	 * @return The vector, or {@code null} if the array only contains {@code null} values and the behaviour is {@link ArrayWithOnlyNullBehavior#RETURN_NULL}.
	 * @throws SQLException If anything goes wrong.
	 */
	public static IVector getIntArrayVector(final Array jdbcArray, final ArrayWithOnlyNullBehavior arrayWithOnlyNullBehavior) throws SQLException {
		// Same dispatch as the double case. Boxed values are truncated through intValue.
		return getVector(jdbcArray.getArray(), boxedValues -> new ArrayIntegerVector(objectArrayToIntArray(boxedValues)), primitiveArray -> new ArrayIntegerVector((int[]) primitiveArray), arrayWithOnlyNullBehavior);
	}

	/**
	 * Extracts from a {@link java.sql.Array jdbcArray} a vector of {@code long}.
	 *
	 * @param jdbcArray The jdbcArray to read into an {@link IVector}.
	 * @param arrayWithOnlyNullBehavior The behaviour to adopt in the case where the array only contains {@code null} values.
	 * @return The vector, or {@code null} if the array only contains {@code null} values and the behaviour is {@link ArrayWithOnlyNullBehavior#RETURN_NULL}.
	 * @throws SQLException If anything goes wrong.
	 */
	public static IVector getLongArrayVector(final Array jdbcArray, final ArrayWithOnlyNullBehavior arrayWithOnlyNullBehavior) throws SQLException {
		// Same dispatch as the double case. Boxed values are truncated through longValue.
		return getVector(jdbcArray.getArray(), boxedValues -> new ArrayLongVector(objectArrayToLongArray(boxedValues)), primitiveArray -> new ArrayLongVector((long[]) primitiveArray), arrayWithOnlyNullBehavior);
	}

	/**
	 * Extracts from a {@link java.sql.Array jdbcArray} a vector of {@link Object}.
	 *
	 * @param jdbcArray The jdbcArray to read into an {@link IVector}.
	 * @return The vector.
	 * @throws SQLException If anything goes wrong.
	 */
	public static IVector getObjectArrayVector(final Array jdbcArray) throws SQLException {
		// Any Object[] becomes the vector as is. Primitive content has no object form here, so it
		// is rejected with its class in the message.
		return getVector(jdbcArray.getArray(), ArrayObjectVector::new, primitiveArray -> {
			throw new IxdaRoRuntimeException(INVALID_CLASS_ERROR + primitiveArray.getClass());
		}, ArrayWithOnlyNullBehavior.THROW);
	}

	/**
	 * Reads the given {@code jdbcValue}, using either {@code objectArrayReader} or {@code primitiveArrayReader} depending on the type.
	 *
	 * @param jdbcValue The jdbcValue to read into an {@link IVector}.
	 * @param objectArrayReader Maps an {@code Object[]} to an {@link IVector}.
	 * @param primitiveArrayReader Maps a primitive array to an {@link IVector}.
	 * @param arrayWithOnlyNullBehavior The behaviour to adopt in the case where the array only contains {@code null} values.
	 * @return The vector, or {@code null} if the array only contains {@code null} values and the behaviour is {@link ArrayWithOnlyNullBehavior#RETURN_NULL}.
	 */
	private static IVector getVector(
			final Object jdbcValue,
			final Function<Object[], IVector> objectArrayReader,
			final Function<Object, IVector> primitiveArrayReader,
			final ArrayWithOnlyNullBehavior arrayWithOnlyNullBehavior) {
		// Every Object[] subtype (Double[], Number[], String[]) takes the boxed route; everything
		// else is handed to the primitive reader.
		if (jdbcValue instanceof Object[]) {
			final Object[] objectArray = (Object[]) jdbcValue;
			// Only checked under RETURN_NULL and only for boxed arrays. A mix such as {1.5, null}
			// is not all-null, so it still reaches the boxed conversion.
			if (arrayWithOnlyNullBehavior == ArrayWithOnlyNullBehavior.RETURN_NULL && fullOfNulls(objectArray)) {
				return null;
			}
			return objectArrayReader.apply(objectArray);
		} else {
			return primitiveArrayReader.apply(jdbcValue);
		}
	}

	/**
	 * Takes an object {@code double[]} and returns the equivalent {@code double[]}.
	 * This method relies on {@link Number#doubleValue()}.
	 *
	 * @param objectArray The array to convert.
	 * @return The converted array.
	 */
	private static double[] objectArrayToDoubleArray(final Object[] objectArray) {
		final double[] primitiveArray = new double[objectArray.length];
		// Number[] skips the per-element cast. In the other branch, a non-Number element throws
		// ClassCastException. In both, a null element throws NullPointerException.
		if (objectArray instanceof Number[]) {
			final Number[] boxedValues = (Number[]) objectArray;
			for (int i = 0; i < objectArray.length; i++) {
				primitiveArray[i] = boxedValues[i].doubleValue();
			}
		} else {
			for (int i = 0; i < primitiveArray.length; i++) {
				primitiveArray[i] = ((Number) objectArray[i]).doubleValue();
			}
		}
		return primitiveArray;
	}

	/**
	 * Takes an object {@code float[]} and returns the equivalent {@code float[]}.
	 * This method relies on {@link Number#floatValue()}.
	 *
	 * @param objectArray The array to convert.
	 * @return The converted array.
	 */
	private static float[] objectArrayToFloatArray(final Object[] objectArray) {
		final float[] primitiveArray = new float[objectArray.length];
		if (objectArray instanceof Number[]) {
			final Number[] boxedValues = (Number[]) objectArray;
			for (int i = 0; i < objectArray.length; i++) {
				// Narrowing can lose precision, for example Double 0.1 becomes the nearest float,
				// about 0.1000000015.
				primitiveArray[i] = boxedValues[i].floatValue();
			}
		} else {
			for (int i = 0; i < primitiveArray.length; i++) {
				primitiveArray[i] = ((Number) objectArray[i]).floatValue();
			}
		}
		return primitiveArray;
	}

	/**
	 * Takes an object {@code int[]} and returns the equivalent {@code int[]}.
	 * This method relies on {@link Number#intValue()}.
	 *
	 * @param objectArray The array to convert.
	 * @return The converted array.
	 */
	private static int[] objectArrayToIntArray(final Object[] objectArray) {
		final int[] primitiveArray = new int[objectArray.length];
		if (objectArray instanceof Number[]) {
			final Number[] boxedValues = (Number[]) objectArray;
			for (int i = 0; i < objectArray.length; i++) {
				// intValue truncates: Double 2.9 gives 2, and Long 4294967297 keeps its low 32
				// bits and gives 1.
				primitiveArray[i] = boxedValues[i].intValue();
			}
		} else {
			for (int i = 0; i < primitiveArray.length; i++) {
				primitiveArray[i] = ((Number) objectArray[i]).intValue();
			}
		}
		return primitiveArray;
	}

	/**
	 * Takes an object {@code long[]} and returns the equivalent {@code long[]}.
	 * This method relies on {@link Number#longValue()}.
	 *
	 * @param objectArray The array to convert.
	 * @return The converted array.
	 */
	private static long[] objectArrayToLongArray(final Object[] objectArray) {
		final long[] primitiveArray = new long[objectArray.length];
		if (objectArray instanceof Number[]) {
			final Number[] boxedValues = (Number[]) objectArray;
			for (int i = 0; i < objectArray.length; i++) {
				// longValue truncates fractional values, for example Double 3.7 gives 3.
				primitiveArray[i] = boxedValues[i].longValue();
			}
		} else {
			for (int i = 0; i < primitiveArray.length; i++) {
				primitiveArray[i] = ((Number) objectArray[i]).longValue();
			}
		}
		return primitiveArray;
	}

	/** Whether the array is non-empty and only contains {@code null} values. */
	private static boolean fullOfNulls(Object[] objectArray) {
		// allMatch is true on an empty stream, so without the length guard an empty array would
		// read as null instead of an empty vector.
		return objectArray.length > 0 && Arrays.stream(objectArray).allMatch(Objects::isNull);
	}
}
