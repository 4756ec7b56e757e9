/*
 * Holds what the JDBC layer needs to query a Transact-SQL server: a dialect built from the
 * supported features, the query timeout and a connection pool over the given data source.
 * Connections, the connection holder, the data source and the maximum pool size are all served by
 * that one pool, and close shuts it. Aggregation functions removed in the constructor are absent
 * from every flavor that getSqlFlavor builds later.
 */
package com.ixdaro.database.transactsql.internal;

import com.ixdaro.database.api.schema.DatabaseId;
import com.ixdaro.database.sql.internal.jdbc.connection.AJdbcConfiguration;
import com.ixdaro.database.sql.internal.jdbc.connection.IJdbcConnectionHolder;
import com.ixdaro.database.sql.internal.jdbc.connection.JdbcConnectionHolder;
import com.ixdaro.database.sql.internal.jdbc.query.IJdbcFlavor;
import com.ixdaro.database.transactsql.private_.query.TransactSqlDialect;
import com.ixdaro.database.transactsql.private_.query.TransactSqlFlavor;
import com.microsoft.sqlserver.jdbc.SQLServerDataSource;

import jakarta.annotation.Nullable;

import java.sql.Connection;
import java.time.Duration;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

@Getter
public class TransactSqlConfiguration extends AJdbcConfiguration implements AutoCloseable {

  private final TransactSqlConnectionPool connectionPool;

  private final TransactSqlSupportedFeatures supportedFeatures;

  /**
   * Nullable because only the factory overload that takes settings sets it; otherwise it stays
   * null.
   */
  @Setter @Nullable private ITransactSqlDirectQuerySettings settings;

  public TransactSqlConfiguration(
      SQLServerDataSource dataSource,
      String databaseQualifier,
      Duration maxQueryTimeout,
      TransactSqlSupportedFeatures supportedFeatures) {
    super(new TransactSqlDialect(supportedFeatures), maxQueryTimeout);
    connectionPool = new TransactSqlConnectionPool(databaseQualifier, dataSource);
    this.supportedFeatures = supportedFeatures;
    // Must run after the super call has built the aggregation function map, so servers without
    // approximate distinct count never offer APPROX_COUNT_DISTINCT.
    if (!supportedFeatures.supportsApproxDistinctCount()) {
      removeAggregationFunction("APPROX_COUNT_DISTINCT");
    }
  }

  public DatabaseId createDatabaseId() {
    return DatabaseId.create(this.connectionPool.getDatabaseQualifier());
  }

  public Connection openConnection() {
    return this.connectionPool.openConnection();
  }

  public IJdbcConnectionHolder getConnectionHolder() {
    // The holder receives the pool's openConnection as a method reference rather than an open
    // connection, so connections it obtains come from the pool.
    return new JdbcConnectionHolder(this.connectionPool::openConnection);
  }

  @Override
  public void close() {
    this.connectionPool.close();
  }

  public SQLServerDataSource getDataSource() {
    return this.connectionPool.getDataSource();
  }

  @Override
  public IJdbcFlavor getSqlFlavor() {
    // Map.copyOf gives immutable copies, so a flavor already built does not see later changes to
    // this configuration's function maps.
    return new TransactSqlFlavor(
        Map.copyOf(getAggregationFunctionMap()),
        Map.copyOf(getReAggregationFunctionMap()),
        this.sqlDialect);
  }

  public int getMaximumPoolSize() {
    return this.connectionPool.getMaximumConcurrentConnections();
  }
}
