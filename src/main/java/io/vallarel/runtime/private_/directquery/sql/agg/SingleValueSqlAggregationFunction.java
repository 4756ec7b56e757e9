package io.vallarel.runtime.private_.directquery.sql.agg;

import com.ixdaro.database.sql.internal.agg.function.impl.SqlAggregationFunction;

/** The value shared by every row of the group, or NULL when the rows hold different values. */
public class SingleValueSqlAggregationFunction extends SqlAggregationFunction {

  public static final String KEY = "SINGLE_VALUE_NULLABLE";

  public SingleValueSqlAggregationFunction() {
    super(KEY);
  }
}
