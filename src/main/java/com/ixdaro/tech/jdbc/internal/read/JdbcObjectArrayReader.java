package com.ixdaro.tech.jdbc.internal.read;

import com.selsaren.vector.IVector;

import java.sql.Array;
import java.sql.SQLException;

/**
 * Reads an {@link Array array} of {@link Object objects} using the native interface.
 * <p>
 * In the absence of better information, the vector is typed with the {@link Object} class.
 */
public class JdbcObjectArrayReader extends AJdbcArrayReader {


	public JdbcObjectArrayReader() {
		// The only-null behaviour is fixed here, so an array holding only nulls is never turned
		// into a null vector.
		super(JdbcReaderUtils.ArrayWithOnlyNullBehavior.THROW);
	}


	@Override
	protected IVector convertArrayToVector(final Array arrayValue) throws SQLException {
		return JdbcReaderUtils.getObjectArrayVector(arrayValue);
	}

}
