/*
 * Tests how Transact-SQL column descriptions map to field types: timestamps by type name, decimals
 * by precision and scale, other types through generic inference, a vendor type code to object, and
 * arrays refused.
 */
package com.ixdaro.database.transactsql.private_.query;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ixdaro.tech.jdbc.internal.types.ExternalFieldDescriptor;
import com.ixdaro.type.FieldType;
import com.ixdaro.type.IFieldType;
import com.ixdaro.type.StandardTypes;
import com.selsaren.store.Types;

import java.lang.reflect.Proxy;
import java.sql.JDBCType;
import java.sql.ResultSetMetaData;

import org.junit.jupiter.api.Test;

class TransactTypeMatcherTest {

  private static IFieldType match(JDBCType type, String name, int precision, int scale, boolean nullable) {
    return TransactTypeMatcher.INSTANCE.matchType(
        new ExternalFieldDescriptor(type, name, precision, scale, nullable));
  }

  private static IFieldType match(JDBCType type, boolean nullable) {
    // The type name is the lower-cased JDBC name, with precision and scale 0.
    return match(type, type.getName().toLowerCase(), 0, 0, nullable);
  }

  @Test
  void timestampsByTypeName() {
    // datetime and smalldatetime become local date-times, datetime2 becomes a timestamp, and the
    // nullable flag picks the nullable variant.
    assertEquals(StandardTypes.LOCAL_DATE_TIME, match(JDBCType.TIMESTAMP, "datetime", 23, 3, false));
    assertEquals(StandardTypes.NULLABLE_LOCAL_DATE_TIME, match(JDBCType.TIMESTAMP, "smalldatetime", 16, 0, true));
    assertEquals(StandardTypes.TIMESTAMP, match(JDBCType.TIMESTAMP, "datetime2", 27, 7, false));
    assertEquals(StandardTypes.NULLABLE_TIMESTAMP, match(JDBCType.TIMESTAMP, "datetime2", 27, 7, true));
    // A TIMESTAMP column whose name is plain timestamp is refused, with that name in the message.
    assertEquals("Invalid Timestamp type: timestamp",
        assertThrows(IllegalArgumentException.class, () -> match(JDBCType.TIMESTAMP, false)).getMessage());
  }

  @Test
  void otherTypesThroughTheGenericInference() {
    assertEquals(StandardTypes.INTEGER, match(JDBCType.INTEGER, false));
    assertEquals(StandardTypes.NULLABLE_STRING, match(JDBCType.NVARCHAR, true));
    assertEquals(StandardTypes.NULLABLE_FLOAT, match(JDBCType.REAL, true));
    assertEquals(StandardTypes.DOUBLE, match(JDBCType.DOUBLE, false));
    assertEquals(StandardTypes.NULLABLE_BOOLEAN, match(JDBCType.BIT, true));
    assertEquals(StandardTypes.LOCAL_DATE, match(JDBCType.DATE, false));
    assertEquals(StandardTypes.NULLABLE_LOCAL_TIME, match(JDBCType.TIME, true));
    assertEquals(StandardTypes.ZONED_DATE_TIME, match(JDBCType.TIMESTAMP_WITH_TIMEZONE, false));
    // varbinary gives a nullable byte array object even when the column is not nullable.
    assertEquals(FieldType.nullable(Types.TYPE_OBJECT, byte[].class), match(JDBCType.VARBINARY, false));
    // An OTHER column named like an enum is read as a string, while the OTHER column named
    // geography falls back to object.
    assertEquals(StandardTypes.STRING, match(JDBCType.OTHER, "enum('a','b')", 0, 0, false));
    assertEquals(StandardTypes.OBJECT, match(JDBCType.OTHER, "geography", 0, 0, false));
  }

  @Test
  void aVendorTypeCodeFallsBackToObject() {
    final ResultSetMetaData metaData = (ResultSetMetaData) Proxy.newProxyInstance(
        getClass().getClassLoader(), new Class<?>[] {ResultSetMetaData.class}, (p, m, a) -> switch (m.getName()) {
          case "getColumnTypeName" -> "datetimeoffset";
          case "getColumnType" -> -155;
          case "isNullable" -> ResultSetMetaData.columnNoNulls;
          default -> 0;
        });
    // Despite the datetimeoffset name, the descriptor built from this metadata maps to OBJECT.
    assertEquals(StandardTypes.OBJECT,
        TransactTypeMatcher.INSTANCE.matchType(ExternalFieldDescriptor.fromQueryMetadata(metaData, 1)));
  }

  @Test
  void decimalsByPrecisionAndScale() {
    // With scale 0, precision 9 gives an int and precision 12 or 19 a long; scale 2 gives a
    // double.
    assertEquals(StandardTypes.INTEGER, match(JDBCType.DECIMAL, "decimal", 9, 0, false));
    assertEquals(StandardTypes.NULLABLE_LONG, match(JDBCType.NUMERIC, "numeric", 12, 0, true));
    assertEquals(StandardTypes.LONG, match(JDBCType.BIGINT, "bigint", 19, 0, false));
    assertEquals(StandardTypes.DOUBLE, match(JDBCType.DECIMAL, "decimal", 10, 2, false));
  }

  @Test
  void arraysRefused() {
    // Array columns are refused, here with the nullable flag set.
    assertThrows(IllegalArgumentException.class, () -> match(JDBCType.ARRAY, true));
  }
}
