package com.ixdaro.database.sql.internal.agg.function;

import com.ixdaro.database.sql.api.query.ISqlPart;
import com.ixdaro.database.sql.api.query.SqlPartPlaceholder;

import java.util.List;

/** An aggregation function computed by the external database, known by its key. */
public interface ISqlAggregationFunction {

  String getKey();

  /** The SQL aggregating the given operand columns. */
  List<ISqlPart> generate(List<SqlPartPlaceholder> operands);
}
