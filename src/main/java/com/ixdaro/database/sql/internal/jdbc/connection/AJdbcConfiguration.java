/*
 * Holds the dialect, the timeout and two registries of aggregation and re-aggregation functions
 * keyed by getKey(). Callers fill the registries through the add methods and read them through
 * read-only views. The constructor registers one function before any caller runs, so a later add
 * with the same key replaces it and removeAggregationFunction can drop it.
 */
package com.ixdaro.database.sql.internal.jdbc.connection;

import com.ixdaro.database.sql.internal.agg.function.ISqlAggregationFunction;
import com.ixdaro.database.sql.internal.agg.function.impl.SqlAggregationFunction;
import com.ixdaro.database.sql.internal.query.ISqlDialect;
import com.ixdaro.database.sql.internal.reagg.ISqlReAggregationFunction;

import java.time.Duration;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import lombok.Getter;

/**
 * Base JDBC configuration: the dialect, the query timeout, and the aggregation functions the
 * database computes, APPROX_COUNT_DISTINCT registered from the start.
 */
public abstract class AJdbcConfiguration implements IJdbcConfiguration {

  protected final ISqlDialect sqlDialect;

  @Getter private final Duration maxQueryTimeout;

  /**
   * LinkedHashMap keeps registration order, so the views list functions in the order they were
   * added; a replaced key keeps its first position.
   */
  private final Map<String, ISqlAggregationFunction> aggregationFunctions = new LinkedHashMap<>();

  private final Map<String, ISqlReAggregationFunction> reAggregationFunctions =
      new LinkedHashMap<>();

  protected AJdbcConfiguration(ISqlDialect sqlDialect, Duration maxQueryTimeout) {
    this.sqlDialect = sqlDialect;
    this.maxQueryTimeout = maxQueryTimeout;
    addAggregationFunction(new SqlAggregationFunction("APPROX_COUNT_DISTINCT"));
  }

  public Map<String, ISqlAggregationFunction> getAggregationFunctionMap() {
    // A view, not a copy: later adds and removes show through it, but callers cannot change the
    // map through it.
    return Collections.unmodifiableMap(aggregationFunctions);
  }

  public Map<String, ISqlReAggregationFunction> getReAggregationFunctionMap() {
    return Collections.unmodifiableMap(reAggregationFunctions);
  }

  /** Adds the function under its key, replacing one of the same key. */
  public void addAggregationFunction(ISqlAggregationFunction function) {
    aggregationFunctions.put(function.getKey(), function);
  }

  public void addReAggregationFunction(ISqlReAggregationFunction function) {
    reAggregationFunctions.put(function.getKey(), function);
  }

  public void removeAggregationFunction(String key) {
    aggregationFunctions.remove(key);
  }
}
