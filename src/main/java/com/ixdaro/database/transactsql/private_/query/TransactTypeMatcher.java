/*
 * Maps a result column's description to a field type. JDBC TIMESTAMP columns are special-cased by
 * their SQL Server type name: smalldatetime and datetime become local date-times, datetime2
 * becomes a timestamp, each nullable as the column says. Every other JDBC type goes to
 * TypeMatcher.inferScalarType. Only the INSTANCE exists, since the constructor is private.
 */
package com.ixdaro.database.transactsql.private_.query;

import com.ixdaro.database.sql.internal.jdbc.query.GenericJdbcTypeMatcher;
import com.ixdaro.type.IFieldType;
import com.ixdaro.type.StandardTypes;
import com.ixdaro.tech.jdbc.internal.types.ExternalFieldDescriptor;
import com.ixdaro.tech.jdbc.internal.types.TypeMatcher;

import java.sql.JDBCType;

public class TransactTypeMatcher extends GenericJdbcTypeMatcher {

  public static final TransactTypeMatcher INSTANCE = new TransactTypeMatcher();

  private TransactTypeMatcher() {
    super(null);
  }

  protected IFieldType matchScalarType(ExternalFieldDescriptor externalFieldDesc) {
    if (externalFieldDesc.getJdbcType() == JDBCType.TIMESTAMP) {
      final String typeName = externalFieldDesc.getTypeName();
      final boolean nullable = externalFieldDesc.isNullable();
      return switch (typeName) {
        // For example, a nullable datetime column maps to NULLABLE_LOCAL_DATE_TIME and a non-null
        // smalldatetime to LOCAL_DATE_TIME.
        case TransactSqlDialect.SMALLDATETIME_TYPE, TransactSqlDialect.DATETIME_TYPE -> nullable
            ? StandardTypes.NULLABLE_LOCAL_DATE_TIME
            : StandardTypes.LOCAL_DATE_TIME;
        case TransactSqlDialect.DATETIME2_TYPE -> nullable
            ? StandardTypes.NULLABLE_TIMESTAMP
            : StandardTypes.TIMESTAMP;
        // Any other type name reported as TIMESTAMP fails here instead of falling back to
        // inference; a null type name fails earlier, since a switch on a null String throws
        // NullPointerException.
        default -> throw new IllegalArgumentException("Invalid Timestamp type: " + typeName);
      };
    } else {
      return TypeMatcher.inferScalarType(externalFieldDesc);
    }
  }
}
