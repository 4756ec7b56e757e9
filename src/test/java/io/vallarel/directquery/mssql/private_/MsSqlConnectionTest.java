package io.vallarel.directquery.mssql.private_;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixdaro.database.commons.api.settings.IDirectQueryBaseSettings.GetByKeyBehavior;
import com.ixdaro.database.mssql.api.MsSqlDatabaseSettings;
import com.ixdaro.database.sql.api.schema.SqlTableId;
import com.ixdaro.database.sql.internal.jdbc.JdbcDatabase;
import com.ixdaro.database.transactsql.internal.TransactSqlConfiguration;
import com.ixdaro.database.transactsql.internal.TransactSqlSupportedFeatures;
import com.ixdaro.tech.core.api.exceptions.IxdaRoRuntimeException;
import com.ixdaro.type.StandardTypes;

import io.vallarel.runtime.internal.DataManager;
import io.vallarel.runtime.private_.directquery.sql.agg.SingleValueSqlAggregationFunction;
import io.vallarel.stubs.mssql.SqlServerStandIn;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class MsSqlConnectionTest {

  /**
   * The database name in the URL is what table listing reports as the catalog.
   */
  private static final String URL = "jdbc:sqlserver://localhost;databaseName=connectiontest";

  /**
   * Runs once before all tests, so the tables are shared by them.
   */
  @BeforeAll
  static void createTables() throws SQLException {
    try (Connection connection = SqlServerStandIn.of(URL).getConnection();
        Statement statement = connection.createStatement()) {
      // H2 reports its FLOAT, a double precision type, as JDBC FLOAT.
      statement.execute("CREATE TABLE trades (id INT NOT NULL, price FLOAT, trader NVARCHAR(20))");
      // The DATETIME2 column is kept to show that discovery refuses its type.
      statement.execute("CREATE TABLE desks (name NVARCHAR(20) NOT NULL, opened DATETIME2)");
    }
  }

  @AfterEach
  void clearVersion() {
    // connect leaves the version set, so it is cleared after each test.
    System.clearProperty(SqlServerStandIn.MAJOR_VERSION);
  }

  /**
   * The version property must be set before connecting, as the connection reads it.
   */
  private static MsSqlDatabaseApi connect(int majorVersion, Map<String, String> options) {
    System.setProperty(SqlServerStandIn.MAJOR_VERSION, String.valueOf(majorVersion));
    final MsSqlDatabaseApi api = new MsSqlDatabaseApi(new DataManager());
    api.connectToDatabase(SqlServerStandIn.of(URL), options);
    return api;
  }

  @Test
  void connectsListsDiscoversAndStops() {
    final MsSqlDatabaseApi api = connect(16, Map.of("GET_BY_KEY_BEHAVIOR", "FORBIDDEN"));
    final JdbcDatabase database = (JdbcDatabase) api.getDatabase();
    // The schema holds no table until one is discovered.
    assertEquals(List.of(), database.getSchema().getTables());
    final MsSqlDatabaseSettings settings = (MsSqlDatabaseSettings) database.getSettings();
    assertEquals(GetByKeyBehavior.FORBIDDEN, settings.getGetByKeyBehavior());
    // 500 is used when the option is not given.
    assertEquals(500, settings.getMaxSubQueriesAllowedInMultiStepQuery());
    final TransactSqlConfiguration config = (TransactSqlConfiguration) database.getConfiguration();
    assertTrue(config.getAggregationFunctionMap().keySet()
        .containsAll(Set.of("SUM_PRODUCT", SingleValueSqlAggregationFunction.KEY)));
    // With these options only SUM_PRODUCT can re-aggregate.
    assertEquals(Set.of("SUM_PRODUCT"), config.getReAggregationFunctionMap().keySet());

    // H2 also lists some of its INFORMATION_SCHEMA tables, in a schema of their own.
    assertEquals(List.of("DESKS", "TRADES"), api.listTables().get("CONNECTIONTEST").get("PUBLIC"));
    // H2 upper-cases unquoted names, so the catalog, schema and table are given in capitals.
    final SqlTableId trades = new SqlTableId("CONNECTIONTEST", "PUBLIC", "TRADES");
    // The NOT NULL id is a non-nullable integer, the other columns are nullable.
    assertEquals(
        Map.of("ID", StandardTypes.INTEGER, "PRICE", StandardTypes.NULLABLE_DOUBLE,
            "TRADER", StandardTypes.NULLABLE_STRING),
        api.discoverTable(trades).getFieldTypes());
    // H2 names a DATETIME2 column TIMESTAMP, which the T-SQL type matcher refuses.
    assertEquals("Invalid Timestamp type: TIMESTAMP", assertThrows(IllegalArgumentException.class,
        () -> api.discoverTable(new SqlTableId("CONNECTIONTEST", "PUBLIC", "DESKS"))).getMessage());

    // Stopping closes the connection: opening a new one then fails, and discovery is refused.
    api.stop();
    assertThrows(IxdaRoRuntimeException.class, config::openConnection);
    assertThrows(IllegalStateException.class, () -> api.discoverTable(trades));
  }

  @Test
  void optionalFeaturesFollowTheMajorVersion() {
    // 13 is older than the oldest supported version: accepted, with a warning.
    assertFeatures(13, false, false);
    // Version 14 still lacks both optional feature groups.
    assertFeatures(14, false, false);
    assertFeatures(15, true, false);
    // Version 16 adds GREATEST, LEAST and IS NOT DISTINCT FROM.
    assertFeatures(16, true, true);
  }

  private static void assertFeatures(int majorVersion, boolean approxDistinctCount, boolean sql2022) {
    final MsSqlDatabaseApi api = connect(majorVersion, Map.of());
    final TransactSqlConfiguration config =
        (TransactSqlConfiguration) ((JdbcDatabase) api.getDatabase()).getConfiguration();
    final TransactSqlSupportedFeatures features = config.getSupportedFeatures();
    assertEquals(approxDistinctCount, features.supportsApproxDistinctCount());
    // The aggregation is offered only when the server supports it.
    assertEquals(approxDistinctCount, config.getAggregationFunctionMap().containsKey("APPROX_COUNT_DISTINCT"));
    assertEquals(sql2022, features.supportsGreatestAndLeast());
    assertEquals(sql2022, features.supportsIsNotDistinctFrom());
    api.stop();
  }

  @Test
  void refusesOldServersAndUnknownOptions() {
    // Version 8 is below what is accepted and fails the connection.
    assertThrows(IxdaRoRuntimeException.class, () -> connect(8, Map.of()));
    final MsSqlDatabaseApi api = new MsSqlDatabaseApi(new DataManager());
    // The data source has no database name: opening a connection would fail otherwise.
    final IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
        () -> api.connectToDatabase(SqlServerStandIn.of("jdbc:sqlserver://localhost"), Map.of("NO_SUCH_OPTION", "1")));
    // The unknown option is reported before any connection is opened.
    assertTrue(e.getMessage().startsWith("Unknown options [NO_SUCH_OPTION]"));
    // A failed connection leaves the API without a database.
    assertThrows(IllegalStateException.class, api::getDatabase);
  }
}
