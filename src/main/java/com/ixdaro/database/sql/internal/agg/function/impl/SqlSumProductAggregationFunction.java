package com.ixdaro.database.sql.internal.agg.function.impl;

/** Sum of the products of the operands of each row: SUM(a * b * ...). */
public class SqlSumProductAggregationFunction extends SqlAggregationFunction {

  public SqlSumProductAggregationFunction(String key) {
    super(key);
  }
}
