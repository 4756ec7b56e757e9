package com.ixdaro.database.sql.internal.jdbc.query;

import com.ixdaro.database.sql.internal.agg.function.ISqlAggregationFunction;
import com.ixdaro.database.sql.internal.jdbc.BaseResultSetReaderFactory;
import com.ixdaro.database.sql.internal.query.ISqlDialect;
import com.ixdaro.database.sql.internal.reagg.ISqlReAggregationFunction;
import com.ixdaro.tech.core.api.util.Pair;

import java.sql.JDBCType;
import java.util.Map;

/** What a database speaks over JDBC: dialect, functions, types and readers. */
public interface IJdbcFlavor {

  ISqlDialect getSqlDialect();

  Map<String, ISqlAggregationFunction> getAggregationFunctionMap();

  Map<String, ISqlReAggregationFunction> getReAggregationFunctionMap();

  IJdbcTypeMatcher jdbcTypeMatcher();

  /** Readers to use instead of the generic one, by JDBC type and read class. */
  Map<Pair<JDBCType, Class<?>>, BaseResultSetReaderFactory> customReaderMapping();
}
