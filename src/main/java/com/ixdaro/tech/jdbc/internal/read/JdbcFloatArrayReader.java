package com.ixdaro.tech.jdbc.internal.read;

import com.selsaren.vector.IVector;

import java.sql.Array;
import java.sql.SQLException;

/**
 * {@link IJdbcArrayToVectorReader Reader} for a
 * {@link Array} of {@code float}.
 * <p>
 * Only works if the JDBC driver supports the native type.
 */
public class JdbcFloatArrayReader extends AJdbcArrayReader {

	public JdbcFloatArrayReader(
			JdbcReaderUtils.ArrayWithOnlyNullBehavior arrayWithOnlyNullBehavior) {
		super(arrayWithOnlyNullBehavior);
	}

	@Override
	protected IVector convertArrayToVector(final Array arrayValue) throws SQLException {
		// The driver may return boxed values or a primitive float[]; any other primitive array
		// fails the cast and is wrapped by read.
		return JdbcReaderUtils.getFloatArrayVector(arrayValue, arrayWithOnlyNullBehavior);
	}

}
