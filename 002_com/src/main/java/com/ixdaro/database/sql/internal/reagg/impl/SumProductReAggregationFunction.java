package com.ixdaro.database.sql.internal.reagg.impl;

import com.ixdaro.database.sql.api.query.ISqlPart;
import com.ixdaro.database.sql.api.query.SqlPartPlaceholder;
import com.ixdaro.database.sql.api.query.SqlPartString;
import com.ixdaro.database.sql.internal.reagg.ISqlReAggregationFunction;

import java.util.List;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

/** Partial sums of products are summed again. */
@RequiredArgsConstructor
public class SumProductReAggregationFunction implements ISqlReAggregationFunction {

  @Getter private final String key;

  @Override
  public List<ISqlPart> generate(SqlPartPlaceholder aggregatedColumn) {
    return List.of(new SqlPartString("SUM("), aggregatedColumn, new SqlPartString(")"));
  }
}
