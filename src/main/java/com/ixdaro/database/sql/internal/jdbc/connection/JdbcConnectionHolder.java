/*
 * Opens one connection from the supplier on first use and returns that same one until close; the
 * next getConnection after close opens a fresh one.
 */
package com.ixdaro.database.sql.internal.jdbc.connection;

import com.ixdaro.tech.core.api.exceptions.IxdaRoRuntimeException;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.function.Supplier;

import lombok.RequiredArgsConstructor;

/** Opens its connection from the given supplier on first use. */
@RequiredArgsConstructor
public class JdbcConnectionHolder implements IJdbcConnectionHolder {

  private final Supplier<Connection> connectionSupplier;

  private Connection connection;

  @Override
  public synchronized Connection getConnection() {
    if (connection == null) {
      connection = connectionSupplier.get();
    }
    return connection;
  }

  @Override
  public synchronized void close() {
    if (connection != null) {
      try {
        connection.close();
      } catch (SQLException e) {
        throw new IxdaRoRuntimeException("Cannot close the connection", e);
      } finally {
        // Cleared even when close throws, so the failed connection is never handed out again.
        connection = null;
      }
    }
  }
}
