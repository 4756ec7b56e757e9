package com.ixdaro.database.sql.internal.jdbc.query;

import com.ixdaro.database.sql.internal.agg.function.ISqlAggregationFunction;
import com.ixdaro.database.sql.internal.jdbc.BaseResultSetReaderFactory;
import com.ixdaro.database.sql.internal.query.ISqlDialect;
import com.ixdaro.database.sql.internal.reagg.ISqlReAggregationFunction;
import com.ixdaro.tech.core.api.util.Pair;

import java.sql.JDBCType;
import java.util.Map;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

/** Flavor of a database with the generic type matching and no custom reader. */
@Getter
@RequiredArgsConstructor
public class GenericJdbcFlavor implements IJdbcFlavor {

  private final Map<String, ISqlAggregationFunction> aggregationFunctionMap;

  private final Map<String, ISqlReAggregationFunction> reAggregationFunctionMap;

  private final ISqlDialect sqlDialect;

  @Override
  public IJdbcTypeMatcher jdbcTypeMatcher() {
    return new GenericJdbcTypeMatcher(null);
  }

  @Override
  public Map<Pair<JDBCType, Class<?>>, BaseResultSetReaderFactory> customReaderMapping() {
    return Map.of();
  }
}
