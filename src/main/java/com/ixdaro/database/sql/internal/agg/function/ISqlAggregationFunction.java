package com.ixdaro.database.sql.internal.agg.function;

/** An aggregation function computed by the external database, known by its key. */
public interface ISqlAggregationFunction {

  String getKey();
}
