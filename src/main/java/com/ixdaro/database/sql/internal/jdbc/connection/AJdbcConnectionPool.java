package com.ixdaro.database.sql.internal.jdbc.connection;

import com.ixdaro.tech.core.api.exceptions.IxdaRoRuntimeException;
import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import jakarta.annotation.Nullable;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

import lombok.Getter;

/**
 * A pool of JDBC connections to one database, opened on demand up to the maximum size; a caller
 * waits up to the connection timeout for a free one.
 */
public abstract class AJdbcConnectionPool implements AutoCloseable {

  protected final HikariConfig config = new HikariConfig();

  @Getter private final String databaseQualifier;

  private final HikariDataSource pool;

  /**
   * @param connectionTimeoutMillis how long to wait for a connection; null keeps the pool's
   *     default
   */
  protected AJdbcConnectionPool(
      DataSource dataSource,
      int maxPoolSize,
      @Nullable Long connectionTimeoutMillis,
      String databaseQualifier) {
    this.databaseQualifier = databaseQualifier;
    config.setDataSource(dataSource);
    config.setMaximumPoolSize(maxPoolSize);
    config.setMinimumIdle(0);
    if (connectionTimeoutMillis != null) {
      config.setConnectionTimeout(connectionTimeoutMillis);
    }
    pool = new HikariDataSource(config);
  }

  public Connection openConnection() {
    try {
      return pool.getConnection();
    } catch (SQLException e) {
      throw new IxdaRoRuntimeException("Cannot open a connection to " + databaseQualifier, e);
    }
  }

  public int getMaximumConcurrentConnections() {
    return config.getMaximumPoolSize();
  }

  /** Closes the pool and its connections; no connection can be opened afterwards. */
  @Override
  public void close() {
    pool.close();
  }
}
