package com.ixdaro.database.sql.api.query;

/** Values describing how a SQL dialect shapes a statement. */
public final class SqlDialectValues {

  private SqlDialectValues() {}

  /** Where the clause limiting the number of results goes. */
  public enum ResultLimitPosition {
    /** Right after SELECT, before the selected expressions and FROM. */
    BEFORE_FROM
  }
}
