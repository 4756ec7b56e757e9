/*
 * Reads the column as an OffsetDateTime through the driver and converts it, returning null for SQL
 * NULL.
 */
package com.ixdaro.database.transactsql.private_.jdbc.reader;

import com.ixdaro.database.sql.internal.jdbc.BaseResultSetReader;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.OffsetDateTime;

/** Reads a datetimeoffset column as a ZonedDateTime, null staying null. */
public class DateTimeOffsetResultSetReader extends BaseResultSetReader {

  public DateTimeOffsetResultSetReader(int columnIndex) {
    super(columnIndex);
  }

  @Override
  public Object read(ResultSet resultSet) throws SQLException {
    final OffsetDateTime value = resultSet.getObject(columnIndex, OffsetDateTime.class);
    // The zone of the result is the fixed offset itself, e.g. +02:00, with no daylight rules.
    return value == null ? null : value.toZonedDateTime();
  }
}
