package io.vallarel.runtime.private_.directquery.sql.agg;

import com.ixdaro.database.sql.api.query.ISqlPart;
import com.ixdaro.database.sql.api.query.SqlPartPlaceholder;
import com.ixdaro.database.sql.api.query.SqlPartString;
import com.ixdaro.database.sql.internal.agg.function.ISqlAggregationFunction;

import java.util.List;

/** The value shared by every row of the group, or NULL when the rows hold different values. */
public class SingleValueSqlAggregationFunction implements ISqlAggregationFunction {

  public static final String KEY = "SINGLE_VALUE_NULLABLE";

  @Override
  public String getKey() {
    return KEY;
  }

  @Override
  public List<ISqlPart> generate(List<SqlPartPlaceholder> operands) {
    final SqlPartPlaceholder operand = operands.get(0);
    return List.of(
        new SqlPartString("CASE WHEN MIN("), operand,
        new SqlPartString(") = MAX("), operand,
        new SqlPartString(") THEN MIN("), operand,
        new SqlPartString(") END"));
  }
}
