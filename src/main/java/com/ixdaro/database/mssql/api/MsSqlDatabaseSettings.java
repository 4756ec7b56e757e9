/*
 * Immutable settings of a MS SQL Server connection, created through the generated builder; a field
 * left unset on the builder stays zero, false or null.
 */
package com.ixdaro.database.mssql.api;

import com.ixdaro.database.api.settings.EmulatedTimeTravelDescription;
import com.ixdaro.database.commons.api.settings.IDirectQueryBaseSettings.GetByKeyBehavior;
import com.ixdaro.database.transactsql.internal.ITransactSqlDatabaseSettings;

import java.time.Duration;

import lombok.Builder;
import lombok.Value;

/** Settings of a connection to a MS SQL Server database. */
@Value
@Builder
public class MsSqlDatabaseSettings implements ITransactSqlDatabaseSettings {
  int maxSubQueriesAllowedInMultiStepQuery;
  GetByKeyBehavior getByKeyBehavior;
  boolean useClusteringFields;
  /**
   * Null unless set on the builder.
   */
  Duration feedingQueryTimeout;
  EmulatedTimeTravelDescription emulatedTimeTravelDescription;
}
