package com.ixdaro.database.sql.internal.reagg;

/** Aggregates values already aggregated by the function of the same key. */
public interface ISqlReAggregationFunction {

  String getKey();
}
