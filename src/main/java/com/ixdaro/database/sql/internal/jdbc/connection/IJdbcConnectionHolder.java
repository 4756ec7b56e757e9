package com.ixdaro.database.sql.internal.jdbc.connection;

import java.sql.Connection;

/** Holds one JDBC connection, opened on first use, until closed. */
public interface IJdbcConnectionHolder extends AutoCloseable {

  Connection getConnection();

  @Override
  void close();
}
