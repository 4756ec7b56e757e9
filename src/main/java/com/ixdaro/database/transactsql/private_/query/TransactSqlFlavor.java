/*
 * Connects Transact-SQL generation with JDBC result reading. The generic flavor receives the
 * aggregation maps and the dialect, TransactTypeMatcher maps column descriptions to field types,
 * and columns of JDBC type TIMESTAMP_WITH_TIMEZONE requested as ZonedDateTime are read by
 * DateTimeOffsetResultSetReader.
 */
package com.ixdaro.database.transactsql.private_.query;

import com.ixdaro.database.sql.internal.agg.function.ISqlAggregationFunction;
import com.ixdaro.database.sql.internal.jdbc.BaseResultSetReaderFactory;
import com.ixdaro.database.sql.internal.jdbc.query.GenericJdbcFlavor;
import com.ixdaro.database.sql.internal.jdbc.query.IJdbcTypeMatcher;
import com.ixdaro.database.sql.internal.query.ISqlDialect;
import com.ixdaro.database.sql.internal.reagg.ISqlReAggregationFunction;
import com.ixdaro.database.transactsql.private_.jdbc.reader.DateTimeOffsetResultSetReader;
import com.ixdaro.tech.core.api.util.Pair;

import java.sql.JDBCType;
import java.time.ZonedDateTime;
import java.util.Map;

public class TransactSqlFlavor extends GenericJdbcFlavor {

  public TransactSqlFlavor(
      Map<String, ISqlAggregationFunction> aggregationFunctionMap,
      Map<String, ISqlReAggregationFunction> reAggregationFunctionMap,
      ISqlDialect sqlDialect) {
    super(aggregationFunctionMap, reAggregationFunctionMap, sqlDialect);
  }

  public IJdbcTypeMatcher jdbcTypeMatcher() {
    // The single shared matcher is returned, so every flavor maps column types the same way.
    return TransactTypeMatcher.INSTANCE;
  }

  public Map<Pair<JDBCType, Class<?>>, BaseResultSetReaderFactory> customReaderMapping() {
    // The key pairs a JDBC type with the requested Java class, so the custom reader applies only
    // to that exact combination.
    return Map.of(
        new Pair<>(JDBCType.TIMESTAMP_WITH_TIMEZONE, ZonedDateTime.class),
        DateTimeOffsetResultSetReader::new);
  }
}
