/*
 * Reads the schema of an external database over JDBC. listTables asks the driver's metadata for
 * every object of type TABLE. fromTableId runs a query that returns no rows on the quoted table
 * name, then turns each result column into a field type through the flavor's type matcher. Each
 * call opens and closes its own connection, and an SQLException is rethrown as an
 * IxdaRoRuntimeException naming what failed.
 */
package com.ixdaro.database.sql.internal.jdbc;

import com.ixdaro.database.api.settings.DiscovererSettings;
import com.ixdaro.database.sql.api.schema.SqlTableId;
import com.ixdaro.database.sql.internal.jdbc.connection.IJdbcConfiguration;
import com.ixdaro.database.sql.internal.jdbc.query.IJdbcTypeMatcher;
import com.ixdaro.database.sql.internal.schema.descriptions.InternalTableDescription;
import com.ixdaro.tech.core.api.exceptions.IxdaRoRuntimeException;
import com.ixdaro.tech.jdbc.internal.types.ExternalFieldDescriptor;
import com.ixdaro.type.IFieldType;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.RequiredArgsConstructor;

/** Discovers the tables of an external database and the types of their columns over JDBC. */
@RequiredArgsConstructor
public class JdbcDiscoverer {

  private final IJdbcConfiguration configuration;

  private final DiscovererSettings settings;

  /** The tables of the database, as its JDBC metadata lists them. */
  public static List<SqlTableId> listTables(IJdbcConfiguration configuration) {
    // Null catalog and schema patterns do not narrow the search and "%" matches every name, so
    // tables of all catalogs and schemas are listed; try-with-resources closes the result set and
    // connection even when reading fails.
    try (Connection connection = configuration.openConnection();
        ResultSet tables =
            connection.getMetaData().getTables(null, null, "%", new String[] {"TABLE"})) {
      final List<SqlTableId> result = new ArrayList<>();
      while (tables.next()) {
        // The catalog or schema may come back null when the driver has none, which SqlTableId
        // allows.
        result.add(
            new SqlTableId(
                tables.getString("TABLE_CAT"),
                tables.getString("TABLE_SCHEM"),
                tables.getString("TABLE_NAME")));
      }
      return result;
    } catch (SQLException e) {
      throw new IxdaRoRuntimeException("Cannot list the tables of the database", e);
    }
  }

  /** Describes the columns of the table, typed by the type matcher of the flavor. */
  public InternalTableDescription fromTableId(SqlTableId tableId) {
    final IJdbcTypeMatcher typeMatcher = configuration.getSqlFlavor().jdbcTypeMatcher();
    // The WHERE 1 = 0 condition returns no rows, so only the column metadata is read, never table
    // data.
    try (Connection connection = configuration.openConnection();
        Statement statement = connection.createStatement();
        ResultSet resultSet =
            statement.executeQuery(
                "SELECT * FROM " + quote(connection.getMetaData(), tableId) + " WHERE 1 = 0")) {
      final ResultSetMetaData metaData = resultSet.getMetaData();
      // A LinkedHashMap keeps the columns in result order, such as PRODUCT_ID, QUANTITY, SOLD_ON;
      // a repeated label keeps its first position but takes the later type.
      final Map<String, IFieldType> fieldTypes = new LinkedHashMap<>();
      // JDBC numbers columns from 1, so the loop runs from 1 up to and including the column count.
      for (int i = 1; i <= metaData.getColumnCount(); i++) {
        fieldTypes.put(
            metaData.getColumnLabel(i),
            typeMatcher.matchType(ExternalFieldDescriptor.fromQueryMetadata(metaData, i)));
      }
      return new InternalTableDescription(tableId, Collections.unmodifiableMap(fieldTypes));
    } catch (SQLException e) {
      throw new IxdaRoRuntimeException("Cannot discover the table " + tableId, e);
    }
  }

  /** The qualified name of the table, each part quoted as the database quotes identifiers. */
  private static String quote(DatabaseMetaData metaData, SqlTableId tableId) throws SQLException {
    // Each quote character inside a name is doubled, and null parts are skipped. With the quote "
    // and the table (SHOP, PUBLIC, SALES), the result is "SHOP"."PUBLIC"."SALES"; a null catalog
    // gives "PUBLIC"."SALES", and a name a"b becomes "a""b".
    final String quote = metaData.getIdentifierQuoteString();
    return Stream.of(tableId.getCatalogName(), tableId.getSchemaName(), tableId.getTableName())
        .filter(part -> part != null)
        .map(part -> quote + part.replace(quote, quote + quote) + quote)
        .collect(Collectors.joining("."));
  }
}
