package io.vallarel.directquery.mssql.private_;

import com.ixdaro.database.sql.api.schema.SqlTableId;
import com.selsaren.store.Types;

import io.vallarel.api.directquery.impl.ExternalDatabaseApiFactoryRegistry;
import io.vallarel.runtime.internal.DataManager;
import io.vallarel.runtime.internal.Launcher;
import io.vallarel.stubs.mssql.SqlServerStandIn;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Map;

/**
 * The host's part: starts the back end (behind the licence check), creates the API registered for
 * MS_SQL, connects it to the SQL Server stand-in holding two made-up tables, prints the tables and
 * the description of one, and stops.
 */
public final class MsSqlExample {

  private MsSqlExample() {}

  public static void main(String[] args) throws SQLException {
    final SqlServerStandIn server = SqlServerStandIn.of("jdbc:sqlserver://localhost;databaseName=shop");
    try (Connection connection = server.getConnection(); Statement statement = connection.createStatement()) {
      statement.execute("CREATE TABLE products (id INT NOT NULL, name NVARCHAR(40), price DOUBLE PRECISION)");
      statement.execute("CREATE TABLE sales (product_id INT NOT NULL, quantity BIGINT NOT NULL, sold_on DATE)");
    }

    final DataManager dataManager = Launcher.start(System.out);
    final MsSqlDatabaseApi api = (MsSqlDatabaseApi)
        ExternalDatabaseApiFactoryRegistry.getApiFactory(MsSqlDatabaseApi.MS_SQL_KEY).create(dataManager);
    api.connectToDatabase(server, Map.of("GET_BY_KEY_BEHAVIOR", "ALLOW"));

    System.out.println("Tables of SHOP.PUBLIC: " + api.listTables().get("SHOP").get("PUBLIC"));
    System.out.println("SALES:");
    api.discoverTable(new SqlTableId("SHOP", "PUBLIC", "SALES")).getFieldTypes().forEach((field, type) ->
        System.out.println("  " + field + ": " + Types.toString(type.getDataType()) + " (" + type.getDataClass().getSimpleName() + ")"));
    api.stop();
    System.out.println("Stopped.");
  }
}
