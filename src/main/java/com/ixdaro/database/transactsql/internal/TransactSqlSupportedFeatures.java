/*
 * Immutable record of which of three optional T-SQL constructs the server accepts; with the Lombok
 * builder, any flag not set defaults to false.
 */
package com.ixdaro.database.transactsql.internal;

import lombok.Builder;

@Builder
public class TransactSqlSupportedFeatures {

  private final boolean supportsApproxDistinctCount;

  private final boolean supportsGreatestAndLeast;

  private final boolean supportsIsNotDistinctFrom;

  public boolean supportsApproxDistinctCount() {
    return supportsApproxDistinctCount;
  }

  public boolean supportsGreatestAndLeast() {
    return supportsGreatestAndLeast;
  }

  public boolean supportsIsNotDistinctFrom() {
    return supportsIsNotDistinctFrom;
  }
}
