package com.ixdaro.database.sql.internal.jdbc;

/** Creates the reader of a column. */
@FunctionalInterface
public interface BaseResultSetReaderFactory {

  BaseResultSetReader create(int columnIndex);
}
