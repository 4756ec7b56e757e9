package com.ixdaro.database.sql.internal.reagg;

import com.ixdaro.database.sql.api.query.ISqlPart;
import com.ixdaro.database.sql.api.query.SqlPartPlaceholder;

import java.util.List;

/** Aggregates values already aggregated by the function of the same key. */
public interface ISqlReAggregationFunction {

  String getKey();

  List<ISqlPart> generate(SqlPartPlaceholder aggregatedColumn);
}
