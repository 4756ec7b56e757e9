package com.ixdaro.database.sql.internal.agg.function.impl;

import com.ixdaro.database.sql.internal.agg.function.ISqlAggregationFunction;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

/** An aggregation function of the external database, known by its key, such as SUM. */
@Getter
@RequiredArgsConstructor
public class SqlAggregationFunction implements ISqlAggregationFunction {

  private final String key;
}
