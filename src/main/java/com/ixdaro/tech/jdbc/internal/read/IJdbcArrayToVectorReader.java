package com.ixdaro.tech.jdbc.internal.read;

import com.selsaren.vector.IVector;

import javax.annotation.Nullable;

/**
 * General interface for defining how to read an array from a database in a specific form, and
 * convert it into an {@link IVector}.
 */
public interface IJdbcArrayToVectorReader {

	/**
	 * Reads a value coming from the database, as an {@link IVector}.
	 * @param value The value to read.
	 * @return The vector, or {@code null} if the value is a {@code null} array.
	 * @throws com.ixdaro.tech.core.api.exceptions.IxdaRoRuntimeException if the value has an invalid type.
	 */
	IVector read(@Nullable final Object value);
}
