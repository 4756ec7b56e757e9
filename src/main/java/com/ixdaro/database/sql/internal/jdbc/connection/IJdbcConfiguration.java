package com.ixdaro.database.sql.internal.jdbc.connection;

import com.ixdaro.database.sql.internal.jdbc.query.IJdbcFlavor;

import java.sql.Connection;

/** How to reach an external database over JDBC and which SQL it speaks. */
public interface IJdbcConfiguration {

  Connection openConnection();

  IJdbcFlavor getSqlFlavor();
}
