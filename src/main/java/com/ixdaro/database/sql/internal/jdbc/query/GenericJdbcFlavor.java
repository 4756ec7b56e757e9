/*
 * Bundles the function maps and dialect given at construction, exposed through Lombok getters,
 * with a type matcher that has no array matching.
 */
package com.ixdaro.database.sql.internal.jdbc.query;

import com.ixdaro.database.sql.internal.agg.function.ISqlAggregationFunction;
import com.ixdaro.database.sql.internal.query.ISqlDialect;
import com.ixdaro.database.sql.internal.reagg.ISqlReAggregationFunction;

import java.util.Map;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

/** Flavor of a database with the generic type matching. */
@Getter
@RequiredArgsConstructor
public class GenericJdbcFlavor implements IJdbcFlavor {

  private final Map<String, ISqlAggregationFunction> aggregationFunctionMap;

  private final Map<String, ISqlReAggregationFunction> reAggregationFunctionMap;

  private final ISqlDialect sqlDialect;

  @Override
  public IJdbcTypeMatcher jdbcTypeMatcher() {
    // A null array matcher sends ARRAY columns to scalar inference too; each call builds a new
    // matcher.
    return new GenericJdbcTypeMatcher(null);
  }
}
