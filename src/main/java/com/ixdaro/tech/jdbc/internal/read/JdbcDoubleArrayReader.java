package com.ixdaro.tech.jdbc.internal.read;

import com.selsaren.vector.IVector;

import java.sql.Array;
import java.sql.SQLException;

/**
 * {@link IJdbcArrayToVectorReader Reader} for a
 * {@link Array} of {@code double}.
 * <p>
 * Only works if the JDBC driver supports the native type.
 */
public class JdbcDoubleArrayReader extends AJdbcArrayReader {

	public JdbcDoubleArrayReader(
			JdbcReaderUtils.ArrayWithOnlyNullBehavior arrayWithOnlyNullBehavior) {
		super(arrayWithOnlyNullBehavior);
	}

	@Override
	protected IVector convertArrayToVector(final Array arrayValue) throws SQLException {
		// The driver may return either boxed Double[] or a primitive double[]; any other primitive
		// array fails the cast and is wrapped by read.
		return JdbcReaderUtils.getDoubleArrayVector(arrayValue, arrayWithOnlyNullBehavior);
	}

}
