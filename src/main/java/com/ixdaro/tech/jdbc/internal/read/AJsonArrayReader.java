package com.ixdaro.tech.jdbc.internal.read;

import com.ixdaro.tech.core.api.exceptions.IxdaRoRuntimeException;
import com.fasterxml.jackson.databind.type.ArrayType;
import com.ixdaro.tech.serialization.jackson.internal.JacksonSerializer;
import com.selsaren.vector.IVector;
import com.ixdaro.tech.core.api.exceptions.SerializerException;
import com.quartetfs.fwk.util.MessageUtil;

import javax.annotation.Nullable;

/**
 * {@link IJdbcArrayToVectorReader Reader} for values persisted as json arrays, of a certain type {@code ArrayT}.
 * <p>
 * Reading relies on {@link JacksonSerializer} to deserialize types.
 *
 * @param <ArrayT> The array type to read.
 */
public abstract class AJsonArrayReader<ArrayT> implements IJdbcArrayToVectorReader {

	static final String WRONG_TYPE_ERROR = "Expected a value of type String but found ";

	/**
	 * The jackson array type object.
	 */
	private final ArrayType arrayType;

	protected AJsonArrayReader(final ArrayType arrayType) {
		this.arrayType = arrayType;
	}

	/**
	 * Creates the actual representation of the vector from the array.
	 *
	 * @param array The deserialized array.
	 * @return The vector wrapping the array.
	 */
	protected abstract IVector createVector(final ArrayT array);

	@Override
	public IVector read(@Nullable final Object value) {
		// A SQL null yields a null vector without deserializing.
		if (value == null) {return null;}
		// Only JSON text is accepted; a driver-native Array must go through a JDBC reader instead.
		if (!(value instanceof String)) {
			throw new IxdaRoRuntimeException(WRONG_TYPE_ERROR + value.getClass());
		}
		return convertArrayToVector((String) value);
	}

	/**
	 * Returns null when the json deserializes to null.
	 *
	 * @param jsonArray The array of elements which json representation is to be converted to array.
	 * @return the vector of elements or {@code null} if the deserialized array is {@code null}.
	 */
	private IVector convertArrayToVector(final String jsonArray) {
		final ArrayT array = deserialize(jsonArray);
		// A column holding the JSON literal null deserializes to a null array and gives a null
		// vector, so createVector never receives null.
		if (array == null) {
			return null;
		} else {
			return createVector(array);
		}
	}

	/**
	 * Deserializes to the deserializedType provided at construction time.
	 *
	 * @param jsonArray The json representation of an array to be deserialized.
	 * @return the deserialized object.
	 */
	@SuppressWarnings("unchecked")
	private ArrayT deserialize(final String jsonArray) {
		try {
			return (ArrayT) JacksonSerializer.deserialize(this.arrayType, jsonArray);
		} catch (final SerializerException e) {
			// The message carries the raw JSON text and the target array type, so a bad row can be
			// traced from the exception alone.
			final String message =
					MessageUtil.formMessage(
							"Could not deserialize json {0} to type {1}",
							jsonArray,
							this.arrayType);
			throw new IxdaRoRuntimeException(message, e);
		}
	}
}
