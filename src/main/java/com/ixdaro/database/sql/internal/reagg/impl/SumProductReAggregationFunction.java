package com.ixdaro.database.sql.internal.reagg.impl;

import com.ixdaro.database.sql.internal.reagg.ISqlReAggregationFunction;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

/** Partial sums of products are summed again. */
@Getter
@RequiredArgsConstructor
public class SumProductReAggregationFunction implements ISqlReAggregationFunction {

  private final String key;
}
