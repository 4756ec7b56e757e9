package com.ixdaro.tech.jdbc.internal.types;

import com.ixdaro.tech.core.api.exceptions.IxdaRoRuntimeException;

import java.sql.JDBCType;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

import lombok.Value;
import lombok.experimental.NonFinal;

/**
 * Type descriptor of an external field. Helper class to match field types coming from an external
 * table with internal datacube field types.
 */
@Value
@NonFinal
public class ExternalFieldDescriptor {
	/** Type of the column with respect to the JDBC specification */
	JDBCType jdbcType;
	
	/** Name of the column type given by the database provider */
	String typeName;

	/** Precision of the column */
	int precision;

	/** Scale of the column */
	int scale;

	/** Column is nullable */
	boolean nullable;

	/**
	 * Create type descriptor from MetaData of a query.
	 *
	 * @param metaData
	 * 		the metadata of a SQL query
	 * @param index
	 * 		column index in query
	 * @throws IxdaRoRuntimeException
	 * 		if column could not be resolved from its metadata
	 */
	public static ExternalFieldDescriptor fromQueryMetadata(
			final ResultSetMetaData metaData,
			final int index) {
		// Any SQLException thrown by a metadata call below is wrapped into the unchecked
		// IxdaRoRuntimeException at the end.
		try {
			final String typeName = metaData.getColumnTypeName(index);

			final int precision = metaData.getPrecision(index);
			final int scale = metaData.getScale(index);

			final int typeInt = metaData.getColumnType(index);
			// A vendor-specific type code with no JDBCType constant is read as OTHER, so the type
			// matcher falls back to its Object type.
			JDBCType jdbcType;
			try {
				jdbcType = JDBCType.valueOf(typeInt);
			} catch (final IllegalArgumentException ex) {
				jdbcType = JDBCType.OTHER;
			}

			final int nullableJdbc = metaData.isNullable(index);
			// Unknown nullability is treated as nullable, so only columnNoNulls produces a
			// non-nullable descriptor.
			final boolean nullable =
					ResultSetMetaData.columnNullable == nullableJdbc || ResultSetMetaData.columnNullableUnknown == nullableJdbc;

			return new ExternalFieldDescriptor(jdbcType, typeName, precision, scale, nullable);
		} catch (final SQLException ex) {
			throw new IxdaRoRuntimeException("Could not resolve column type", ex);
		}
	}
}
