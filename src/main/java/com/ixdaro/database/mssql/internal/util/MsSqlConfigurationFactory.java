/*
 * Builds a TransactSqlConfiguration for a SQL Server data source by opening one connection to read
 * the server's major version, checking that version with MsSqlVersionValidator, and then choosing
 * from it which optional SQL constructs the dialect may emit. The two create overloads share this
 * path; the one taking direct-query settings also takes its timeout from them and stores the
 * settings on the result.
 */
package com.ixdaro.database.mssql.internal.util;

import com.ixdaro.database.transactsql.internal.ITransactSqlDirectQuerySettings;
import com.ixdaro.database.transactsql.internal.TransactSqlConfiguration;
import com.ixdaro.database.transactsql.internal.TransactSqlSupportedFeatures;
import com.ixdaro.tech.core.api.exceptions.IxdaRoRuntimeException;
import com.microsoft.sqlserver.jdbc.SQLServerDataSource;

import java.sql.Connection;
import java.sql.SQLException;
import java.time.Duration;

public class MsSqlConfigurationFactory {

  private MsSqlConfigurationFactory() {}

  /** As {@link #create(SQLServerDataSource, Duration)}; the configuration also keeps the settings. */
  public static TransactSqlConfiguration create(
      SQLServerDataSource dataSource, ITransactSqlDirectQuerySettings settings) {
    // The settings go in through the setter after construction, so a configuration built by the
    // Duration overload keeps null settings.
    final TransactSqlConfiguration config = create(dataSource, settings.externalDatabaseQueryTimeout());
    config.setSettings(settings);
    return config;
  }

  public static TransactSqlConfiguration create(
      SQLServerDataSource dataSource, Duration maxQueryTimeout) {
    MsSqlVersionValidator versioning = MsSqlVersionValidator.of(extractMsSqlVersion(dataSource));
    versioning.checkCompatibilityAndSupport();

    // Version ladder: major 16 or later enables all three features, exactly 15 enables only
    // approximate distinct count, and anything else enables none.
    final TransactSqlSupportedFeatures supportedFeatures;
    if (versioning.isMoreRecentThanOrEqual(
        versioning.getCurrentVersion(), MsSqlVersionValidator.SQL_SERVER_2022)) {
      supportedFeatures =
          TransactSqlSupportedFeatures.builder()
              .supportsApproxDistinctCount(true)
              .supportsGreatestAndLeast(true)
              .supportsIsNotDistinctFrom(true)
              .build();
    } else if (versioning.getCurrentVersion().equals(MsSqlVersionValidator.SQL_SERVER_2019)) {
      supportedFeatures =
          TransactSqlSupportedFeatures.builder()
              .supportsApproxDistinctCount(true)
              .supportsGreatestAndLeast(false)
              .supportsIsNotDistinctFrom(false)
              .build();
    } else {
      // Reached by every version that is neither 15 nor at least 16, such as 14 (2017), the oldest
      // supported one.
      supportedFeatures =
          TransactSqlSupportedFeatures.builder()
              .supportsApproxDistinctCount(false)
              .supportsGreatestAndLeast(false)
              .supportsIsNotDistinctFrom(false)
              .build();
    }

    // The "mssql" qualifier is handed to the connection pool and later becomes the DatabaseId
    // returned by createDatabaseId.
    return new TransactSqlConfiguration(dataSource, "mssql", maxQueryTimeout, supportedFeatures);
  }

  /**
   * The connection is closed right after reading the version. A failing connection ends creation
   * with an IxdaRoRuntimeException wrapping the SQLException.
   */
  private static int extractMsSqlVersion(SQLServerDataSource dataSource) {
    try {
      try (Connection connection = dataSource.getConnection()) {
        return connection.getMetaData().getDatabaseMajorVersion();
      }
    } catch (SQLException e) {
      throw new IxdaRoRuntimeException("Fail to discover Microsoft SQL Server version", e);
    }
  }
}
