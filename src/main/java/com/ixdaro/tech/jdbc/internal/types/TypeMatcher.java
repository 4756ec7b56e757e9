/*
 * Maps a JDBC column descriptor to a standard internal field type. inferScalarType switches on the
 * descriptor's JDBC type and picks the nullable or non-nullable variant of a standard type from
 * the descriptor's nullable flag. BIGINT, FLOAT/DOUBLE and NUMERIC/DECIMAL go to private helpers,
 * which also weigh precision and scale. Array columns are rejected with an exception, and
 * unmatched types fall back to the Object type after an info log.
 */
package com.ixdaro.tech.jdbc.internal.types;

import com.ixdaro.type.FieldType;
import com.ixdaro.type.IFieldType;
import com.ixdaro.type.StandardTypes;
import com.selsaren.store.Types;

import java.sql.JDBCType;
import java.util.logging.Logger;

/**
 * Matches the types of external JDBC columns with internal field types.
 */
public final class TypeMatcher {
	private static final Logger LOGGER = Logger.getLogger(TypeMatcher.class.getName());

	private static final String ENUM_TYPE = "enum";
	private TypeMatcher() {}

	/**
	 * Infer type when type is not array.
	 * @param externalFieldDesc External field description.
	 */
	public static IFieldType inferScalarType(ExternalFieldDescriptor externalFieldDesc) {
		final JDBCType jdbcType = externalFieldDesc.getJdbcType();
		final boolean nullable = externalFieldDesc.isNullable();
		switch (jdbcType) {
			case ARRAY:
				throw new IllegalArgumentException("This method accepts only scalar types.");
			case CHAR:
			case NCHAR:
			case VARCHAR:
			case NVARCHAR:
			case LONGVARCHAR:
			case LONGNVARCHAR:
				return nullable ? StandardTypes.NULLABLE_STRING : StandardTypes.STRING;
			case TINYINT:
			case SMALLINT:
			case INTEGER:
				return nullable ? StandardTypes.NULLABLE_INTEGER : StandardTypes.INTEGER;
			case BIGINT:
				return matchBigInteger(externalFieldDesc);
			case REAL:
				return nullable ? StandardTypes.NULLABLE_FLOAT : StandardTypes.FLOAT;
			case FLOAT:
			case DOUBLE:
				return matchDouble(externalFieldDesc);
			case NUMERIC:
			case DECIMAL:
				return matchDecimal(externalFieldDesc);
			case DATE:
				return nullable ? StandardTypes.NULLABLE_LOCAL_DATE : StandardTypes.LOCAL_DATE;
			case TIMESTAMP:
				return nullable ? StandardTypes.NULLABLE_TIMESTAMP : StandardTypes.TIMESTAMP;
			case TIMESTAMP_WITH_TIMEZONE:
				return nullable
						? StandardTypes.NULLABLE_ZONED_DATE_TIME
						: StandardTypes.ZONED_DATE_TIME;
			case TIME:
				return nullable ? StandardTypes.NULLABLE_LOCAL_TIME : StandardTypes.LOCAL_TIME;
			case VARBINARY:
			case BINARY:
			case LONGVARBINARY:
				// Binary columns ignore the nullable flag and always map to a nullable Object type
				// whose data class is byte[].
				return FieldType.nullable(Types.TYPE_OBJECT, byte[].class);
			case BIT:
			case BOOLEAN:
				return nullable ? StandardTypes.NULLABLE_BOOLEAN : StandardTypes.BOOLEAN;
			// The type name is lower-cased before the prefix test, so a name such as ENUM('a','b')
			// maps to a string type; any other OTHER column falls through to the default branch.
			case OTHER:
				// Enum type
				if (externalFieldDesc.getTypeName().toLowerCase().startsWith(ENUM_TYPE)) {
					return nullable ? StandardTypes.NULLABLE_STRING : StandardTypes.STRING;
				}
				// Else, opaque type -> should be Object
			default:
				LOGGER.info(() -> "Could not resolve field type of " + externalFieldDesc + ". Using Object type.");
				return StandardTypes.OBJECT;
		}
	}

	private static IFieldType matchBigInteger(ExternalFieldDescriptor externalFieldDesc) {
		// A precision of 1 to 9 digits tops out at 999,999,999, which fits an int. A precision of
		// 0 (unknown) or 10 and above maps to long; for example, 19 gives LONG.
		if (externalFieldDesc.getPrecision() < 10 && externalFieldDesc.getPrecision() > 0) {
			return externalFieldDesc.isNullable() ? StandardTypes.NULLABLE_INTEGER : StandardTypes.INTEGER;
		}
		return externalFieldDesc.isNullable() ? StandardTypes.NULLABLE_LONG : StandardTypes.LONG ;
	}

	private static IFieldType matchDouble(ExternalFieldDescriptor externalFieldDesc) {
		return externalFieldDesc.isNullable() ? StandardTypes.NULLABLE_DOUBLE : StandardTypes.DOUBLE;
	}

	private static IFieldType matchDecimal(ExternalFieldDescriptor externalFieldDesc) {
		// A scale of 0 means whole numbers. DECIMAL(5,0) becomes INTEGER, DECIMAL(12,0) becomes
		// LONG, and DECIMAL(10,2) becomes DOUBLE.
		if (externalFieldDesc.getScale() == 0) {
			return matchBigInteger(externalFieldDesc);
		} else {
			return matchDouble(externalFieldDesc);
		}
	}
}
