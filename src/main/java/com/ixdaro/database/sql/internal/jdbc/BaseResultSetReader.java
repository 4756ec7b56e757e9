package com.ixdaro.database.sql.internal.jdbc;

import java.sql.ResultSet;
import java.sql.SQLException;

import lombok.RequiredArgsConstructor;

/** Reads the value of one column from the current row of a result set. */
@RequiredArgsConstructor
public abstract class BaseResultSetReader {

  /** Index of the column, from 1. */
  protected final int columnIndex;

  public abstract Object read(ResultSet resultSet) throws SQLException;
}
