/*
 * Tests the Transact-SQL dialect: the SQL it builds for null-safe equality, positive and negative
 * parts and array aggregation depending on the supported features, literal and type rendering, the
 * row limit placement, and the flavor's reader for date-time offsets. Dialect methods return lists
 * of SQL parts, which the sql helper flattens into a string.
 */
package com.ixdaro.database.transactsql.private_.query;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixdaro.database.sql.api.query.ISqlPart;
import com.ixdaro.database.sql.api.query.SqlDialectValues;
import com.ixdaro.database.sql.api.query.SqlPartPlaceholder;
import com.ixdaro.database.sql.api.query.SqlPartString;
import com.ixdaro.database.sql.internal.jdbc.BaseResultSetReader;
import com.ixdaro.database.transactsql.internal.TransactSqlSupportedFeatures;
import com.ixdaro.tech.core.api.util.Pair;
import com.selsaren.store.ExtendedContentType;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.JDBCType;
import java.sql.ResultSet;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class TransactSqlDialectTest {

  /**
   * Placeholders stand for operands and are told apart by identity.
   */
  private final SqlPartPlaceholder a = new SqlPartPlaceholder();
  private final SqlPartPlaceholder b = new SqlPartPlaceholder();

  private String sql(List<ISqlPart> parts) {
    // a and b print as their names; every other part must be a literal SQL string.
    return parts.stream()
        .map(p -> p == a ? "a" : p == b ? "b" : ((SqlPartString) p).getSql())
        .collect(Collectors.joining());
  }

  /**
   * Builds a dialect from the three feature flags given.
   */
  private static TransactSqlDialect dialect(boolean approx, boolean greatestAndLeast, boolean isNotDistinctFrom) {
    return new TransactSqlDialect(TransactSqlSupportedFeatures.builder()
        .supportsApproxDistinctCount(approx)
        .supportsGreatestAndLeast(greatestAndLeast)
        .supportsIsNotDistinctFrom(isNotDistinctFrom)
        .build());
  }

  @Test
  void greatestAndLeastWithoutIsNotDistinctFrom() {
    final TransactSqlDialect dialect = dialect(false, true, false);
    // Without IS NOT DISTINCT FROM, equality also holds when both sides are null.
    assertEquals("a = b OR (a IS NULL AND b IS NULL)", sql(dialect.isNotDistinctFrom(a, b)));
    // With GREATEST and LEAST, the parts clamp against 0 directly.
    assertEquals("GREATEST(a, 0)", sql(dialect.positivePartFunction(a)));
    assertEquals("LEAST(a, 0)", sql(dialect.negativePartFunction(a)));
    assertFalse(dialect.supportsApproxCountDistinct());
  }

  @Test
  void isNotDistinctFromWithoutGreatestAndLeast() {
    final TransactSqlDialect dialect = dialect(true, false, true);
    assertEquals("a IS NOT DISTINCT FROM b", sql(dialect.isNotDistinctFrom(a, b)));
    // Without GREATEST and LEAST, IIF picks a or 0 to give the same values.
    assertEquals("IIF(a > 0, a, 0)", sql(dialect.positivePartFunction(a)));
    assertEquals("IIF(a < 0, a, 0)", sql(dialect.negativePartFunction(a)));
    assertTrue(dialect.supportsApproxCountDistinct());
  }

  @Test
  void literalsTypesAndLimit() throws Exception {
    final TransactSqlDialect dialect = dialect(false, false, false);
    // Booleans become 1 and 0, a single quote is doubled inside the quoted string, and null prints
    // NULL.
    assertEquals("1", dialect.serializeLiteral(true));
    assertEquals("0", dialect.serializeLiteral(false));
    assertEquals("'it''s'", dialect.serializeLiteral("it's"));
    assertEquals("NULL", dialect.serializeLiteral(null));
    // Arrays are stored as text; the element type does not appear, and true adds NULL.
    assertEquals("nvarchar(MAX) NULL", dialect.arrayType("int", true));
    assertEquals("datetimeoffset", dialect.instantType());
    // The row limit is TOP and comes before FROM.
    assertEquals(SqlDialectValues.ResultLimitPosition.BEFORE_FROM, dialect.resultLimitPosition());
    assertEquals("TOP", dialect.limitKeyword());
  }

  @Test
  void arrayAggregation() throws Exception {
    final TransactSqlDialect dialect = dialect(false, false, false);
    // Double arrays convert each value to text with style 3 before joining; elements are ordered
    // by a and wrapped in brackets.
    assertEquals(
        "CONCAT('[', STRING_AGG(CONVERT(NVARCHAR(MAX), CONVERT(NVARCHAR(4000), b, 3)), ',')"
            + " WITHIN GROUP (ORDER BY a ASC), ']')",
        sql(dialect.generateArrayAgg(a, b, ExtendedContentType.DOUBLE_ARRAY)));
    final String generic = "CONCAT('[', STRING_AGG(b, ',') WITHIN GROUP (ORDER BY a ASC), ']')";
    assertEquals(generic, sql(dialect.generateArrayAgg(a, b, ExtendedContentType.INTEGER_ARRAY)));
    // A null vector type takes the generic path.
    assertEquals(generic, sql(dialect.generateArrayAgg(a, b, null)));
  }

  @Test
  void flavorReadsDateTimeOffsetsAsZonedDateTimes() throws Exception {
    final TransactSqlFlavor flavor = new TransactSqlFlavor(Map.of(), Map.of(), dialect(false, false, false));
    assertSame(TransactTypeMatcher.INSTANCE, flavor.jdbcTypeMatcher());
    // The reader is looked up by JDBC type and Java class, then created for column 1.
    final BaseResultSetReader reader = flavor.customReaderMapping()
        .get(new Pair<>(JDBCType.TIMESTAMP_WITH_TIMEZONE, ZonedDateTime.class)).create(1);
    // An in-memory H2 database supplies a real result set: one timestamp with an offset of two
    // hours, then a null row.
    try (Connection connection = DriverManager.getConnection("jdbc:h2:mem:");
        ResultSet rows = connection.createStatement().executeQuery(
            "SELECT TIMESTAMP WITH TIME ZONE '2024-05-01 10:00:00+02:00' UNION ALL SELECT NULL")) {
      rows.next();
      // The offset is kept, not converted to another zone.
      assertEquals(ZonedDateTime.of(2024, 5, 1, 10, 0, 0, 0, ZoneOffset.ofHours(2)), reader.read(rows));
      rows.next();
      // A SQL null reads as null.
      assertNull(reader.read(rows));
    }
  }
}
