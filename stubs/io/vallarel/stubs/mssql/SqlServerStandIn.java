// Stand-in (test scope) for a Microsoft SQL Server: connections go to embedded H2. See README.
package io.vallarel.stubs.mssql;

import com.microsoft.sqlserver.jdbc.SQLServerDataSource;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * STAND-IN for a Microsoft SQL Server, which cannot run here. Its connections go to an embedded
 * H2 database in MODE=MSSQLServer, named after the databaseName of the URL, and its metadata
 * reports as database major version the value of the system property {@value #MAJOR_VERSION}
 * (default 16).
 */
public class SqlServerStandIn extends SQLServerDataSource {

  public static final String MAJOR_VERSION = "standin.sqlserver.majorVersion";

  private static final Pattern DATABASE_NAME = Pattern.compile("databaseName=([^;]+)", Pattern.CASE_INSENSITIVE);

  public static SqlServerStandIn of(String url) {
    final SqlServerStandIn dataSource = new SqlServerStandIn();
    dataSource.setURL(url);
    return dataSource;
  }

  /** A connection to the H2 database of the URL, kept while the JVM runs. */
  @Override
  public Connection getConnection() {
    final Matcher name = DATABASE_NAME.matcher(getURL());
    if (!name.find()) {
      throw new IllegalArgumentException("No databaseName in " + getURL());
    }
    try {
      final Connection h2 =
          DriverManager.getConnection("jdbc:h2:mem:" + name.group(1) + ";MODE=MSSQLServer;DB_CLOSE_DELAY=-1");
      final DatabaseMetaData metaData = h2.getMetaData();
      final DatabaseMetaData versioned = proxy(DatabaseMetaData.class, metaData, "getDatabaseMajorVersion",
          Integer.getInteger(MAJOR_VERSION, 16));
      return proxy(Connection.class, h2, "getMetaData", versioned);
    } catch (SQLException e) {
      throw new IllegalStateException("The stand-in cannot open its H2 database", e);
    }
  }

  /** The target, except that the named method returns the given value. */
  private static <T> T proxy(Class<T> type, T target, String method, Object value) {
    return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, m, args) -> {
      if (m.getName().equals(method) && m.getParameterCount() == 0) {
        return value;
      }
      try {
        return m.invoke(target, args);
      } catch (InvocationTargetException e) {
        throw e.getCause();
      }
    }));
  }
}
