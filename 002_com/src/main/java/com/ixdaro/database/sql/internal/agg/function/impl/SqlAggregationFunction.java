package com.ixdaro.database.sql.internal.agg.function.impl;

import com.ixdaro.database.sql.api.query.ISqlPart;
import com.ixdaro.database.sql.api.query.SqlPartPlaceholder;
import com.ixdaro.database.sql.api.query.SqlPartString;
import com.ixdaro.database.sql.internal.agg.function.ISqlAggregationFunction;

import java.util.List;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

/** A standard SQL aggregation of one operand, such as SUM(x). */
@RequiredArgsConstructor
public class SqlAggregationFunction implements ISqlAggregationFunction {

  @Getter private final String key;

  /** The opening of the SQL call, parenthesis included, such as {@code "SUM("}. */
  private final String sqlCallStart;

  @Override
  public List<ISqlPart> generate(List<SqlPartPlaceholder> operands) {
    return List.of(new SqlPartString(sqlCallStart), operands.get(0), new SqlPartString(")"));
  }
}
