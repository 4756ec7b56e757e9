/*
 * Sets up the shared JDBC pool for a SQL Server data source, capping it at 100 connections per
 * processor and turning the data source's login timeout into a millisecond value.
 */
package com.ixdaro.database.transactsql.internal;

import com.ixdaro.database.sql.internal.jdbc.connection.AJdbcConnectionPool;
import com.ixdaro.tech.numalib.internal.platform.IPlatform;
import com.microsoft.sqlserver.jdbc.SQLServerDataSource;

public class TransactSqlConnectionPool extends AJdbcConnectionPool {

  private static final int CONNECTIONS_PER_CORE = 100;

  /**
   * Computed once when the class loads; for example 8 processors give a cap of 800 connections.
   */
  private static final int MAXIMUM_CONNECTION_POOL_SIZE =
      IPlatform.CURRENT_PLATFORM.getProcessorCount() * CONNECTIONS_PER_CORE;

  public TransactSqlConnectionPool(String databaseQualifier, SQLServerDataSource dataSource) {
    super(
        dataSource,
        MAXIMUM_CONNECTION_POOL_SIZE,
        dataSource.getLoginTimeout() == 0 ? null : 1000L * dataSource.getLoginTimeout(),
        databaseQualifier);
  }

  SQLServerDataSource getDataSource() {
    return (SQLServerDataSource) this.config.getDataSource();
  }
}
