package com.ixdaro.database.sql.api.query;

import lombok.Value;

/** A piece of SQL text. */
@Value
public class SqlPartString implements ISqlPart {
  String sql;
}
