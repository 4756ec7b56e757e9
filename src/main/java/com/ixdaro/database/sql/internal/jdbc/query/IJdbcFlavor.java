package com.ixdaro.database.sql.internal.jdbc.query;

/** What a database speaks over JDBC: here, how its column types match field types. */
public interface IJdbcFlavor {

  IJdbcTypeMatcher jdbcTypeMatcher();
}
