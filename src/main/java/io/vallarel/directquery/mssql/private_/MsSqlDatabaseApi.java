/*
 * Connects the MS_SQL direct-query database type. The public connectToDatabase puts the URL and
 * password into a SQL Server data source and passes it to the package-level overload. That
 * overload checks the options map, parses it into database settings, creates an MsSqlManager and
 * connects it to the data source.
 */
package io.vallarel.directquery.mssql.private_;

import com.ixdaro.database.mssql.api.MsSqlDatabaseSettings;
import com.microsoft.sqlserver.jdbc.SQLServerDataSource;

import io.vallarel.runtime.internal.DataManager;
import io.vallarel.runtime.private_.directquery.sql.DirectQueryOptionsUtils;
import io.vallarel.runtime.private_.sql.ASqlDatabaseApi;

import jakarta.annotation.Nullable;

import java.util.Map;

public class MsSqlDatabaseApi extends ASqlDatabaseApi<MsSqlManager> {

  /**
   * Returned by getKey as the identifier for this database API.
   */
  public static final String MS_SQL_KEY = "MS_SQL";

  public MsSqlDatabaseApi(DataManager dataManager) {
    super(dataManager);
  }

  @Override
  public String getKey() {
    return MS_SQL_KEY;
  }

  @Override
  public void connectToDatabase(String url, String password, Map<String, String> options) {
    final SQLServerDataSource dataSource = new SQLServerDataSource();
    dataSource.setURL(url);
    dataSource.setPassword(password);
    connectToDatabase(dataSource, options);
  }

  /**
   * Declared nullable, and this class always answers null, so it gives no cache setting of its
   * own.
   */
  @Nullable
  @Override
  public Boolean getCache() {
    return null;
  }

  /**
   * This enum declares no constants, so it adds no MS SQL specific option names during validation.
   */
  public enum MsSqlSpecificOptions {
    ;
  }

  void connectToDatabase(SQLServerDataSource dataSource, Map<String, String> options) {
    // Checks the options against the base, discoverer and emulated time travel option sets, plus
    // the empty MS SQL set.
    DirectQueryOptionsUtils.validateOptions(
        options,
        DirectQueryOptionsUtils.BaseOptions.class,
        DirectQueryOptionsUtils.DiscovererOptions.class,
        DirectQueryOptionsUtils.EmulatedTimeTravelOptions.class,
        MsSqlSpecificOptions.class);

    // Each builder value is parsed from the same options map, while the query timeout for connect
    // is parsed separately below.
    final MsSqlDatabaseSettings settings =
        MsSqlDatabaseSettings.builder()
            .maxSubQueriesAllowedInMultiStepQuery(
                DirectQueryOptionsUtils.BaseOptions.parseMaxSubQueriesAllowedInMultiStepQuery(options))
            .getByKeyBehavior(DirectQueryOptionsUtils.BaseOptions.parseGetByKeyBehavior(options))
            .useClusteringFields(DirectQueryOptionsUtils.BaseOptions.parseUseClusteringFields(options))
            .feedingQueryTimeout(
                DirectQueryOptionsUtils.BaseOptions.parseExternalDatabaseFeedingQueryTimeout(options))
            .emulatedTimeTravelDescription(
                DirectQueryOptionsUtils.EmulatedTimeTravelOptions.parseEmulatedTimeTravel(options))
            .build();

    // The manager is built from a supplier that uses the inherited dataManager before getManager
    // is asked to connect.
    buildManager(() -> new MsSqlManager(dataManager));
    getManager()
        .connect(
            dataSource,
            DirectQueryOptionsUtils.BaseOptions.parseExternalDatabaseQueryTimeout(options),
            settings,
            DirectQueryOptionsUtils.DiscovererOptions.parseDiscovererOptions(options));
  }
}
