package com.ixdaro.tech.jdbc.internal.read;

import com.ixdaro.tech.core.api.exceptions.IxdaRoRuntimeException;
import com.selsaren.vector.IVector;

import java.sql.Array;
import java.sql.SQLException;

import javax.annotation.Nullable;

/**
 * Base implementation for the reading of a {@link Array} from a database.
 * <p>
 * This implementation does not take into account the IxdaRo data type
 * of the elements in the array.
 */
public abstract class AJdbcArrayReader implements IJdbcArrayToVectorReader {

	static final String PARSING_ERROR = "Error while parsing ";
	static final String WRONG_TYPE_ERROR = "Expected a value of type Array but found ";

	/** Whether the case where the array contains only {@code null} should be handled as a {@code null} array. */
	protected final JdbcReaderUtils.ArrayWithOnlyNullBehavior arrayWithOnlyNullBehavior;

	protected AJdbcArrayReader(
			JdbcReaderUtils.ArrayWithOnlyNullBehavior arrayWithOnlyNullBehavior) {
		this.arrayWithOnlyNullBehavior = arrayWithOnlyNullBehavior;
	}

	/**
	 * Performs the actual conversion of the {@link Array} into {@link IVector}.
	 * @param arrayValue The array.
	 * @return The vector, possibly {@code null} depending on the behaviour for arrays holding only {@code null}.
	 * @throws SQLException if the array is in an invalid state.
	 */
	protected abstract IVector convertArrayToVector(final Array arrayValue) throws SQLException;

	@Override
	public IVector read(@Nullable final Object value) {
		// A null column value maps to a null vector before any type check, so callers must handle
		// a null result.
		if (value == null) {return null;}
		// This is thrown outside the try, so it reaches the caller unwrapped, naming the class
		// that was actually received.
		if (!(value instanceof Array)) {throw new IxdaRoRuntimeException(WRONG_TYPE_ERROR + value.getClass());}
		// Any failure during conversion, including SQLException and a ClassCastException from an
		// unexpected array type, is rethrown as IxdaRoRuntimeException with the cause
		// attached.
		try {
			return convertArrayToVector((Array) value);
		} catch (final Exception e) {
			throw new IxdaRoRuntimeException(PARSING_ERROR, e);
		}

	}
}
