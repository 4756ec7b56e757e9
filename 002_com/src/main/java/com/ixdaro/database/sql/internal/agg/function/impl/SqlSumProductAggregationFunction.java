package com.ixdaro.database.sql.internal.agg.function.impl;

import com.ixdaro.database.sql.api.query.ISqlPart;
import com.ixdaro.database.sql.api.query.SqlPartPlaceholder;
import com.ixdaro.database.sql.api.query.SqlPartString;
import com.ixdaro.database.sql.internal.agg.function.ISqlAggregationFunction;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

/** Sum of the products of the operands of each row: SUM(a * b * ...). */
@RequiredArgsConstructor
public class SqlSumProductAggregationFunction implements ISqlAggregationFunction {

  @Getter private final String key;

  @Override
  public List<ISqlPart> generate(List<SqlPartPlaceholder> operands) {
    final List<ISqlPart> result = new ArrayList<>();
    result.add(new SqlPartString("SUM("));
    for (int i = 0; i < operands.size(); i++) {
      if (i > 0) {
        result.add(new SqlPartString(" * "));
      }
      result.add(operands.get(i));
    }
    result.add(new SqlPartString(")"));
    return result;
  }
}
