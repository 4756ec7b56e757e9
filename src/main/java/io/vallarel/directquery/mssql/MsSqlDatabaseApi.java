package io.vallarel.directquery.mssql;

import com.ixdaro.database.mssql.api.MsSqlDirectQuerySettings;
import com.microsoft.sqlserver.jdbc.SQLServerDataSource;

import io.vallarel.runtime.internal.DataManager;
import io.vallarel.runtime.private_.sql.ASqlDatabaseApi;
import io.vallarel.runtime.private_.directquery.sql.DirectQueryOptionsUtils;
import io.vallarel.runtime.private_.directquery.sql.DirectQueryOptionsUtils.BaseOptions;
import io.vallarel.runtime.private_.directquery.sql.DirectQueryOptionsUtils.EmulatedVectorsOptions;

import java.util.Map;

/** API for Vallarel MS SQL direct query configuration and loading. */
public class MsSqlDatabaseApi extends ASqlDatabaseApi<MsSqlManager> {

  /** MS SQL datastore key. */
  public static final String MS_SQL_KEY = "MS_SQL";

  /**
   * Constructor.
   *
   * @param dataManager {@link DataManager}
   */
  public MsSqlDatabaseApi(final DataManager dataManager) {
    super(dataManager);
  }

  @Override
  public String getKey() {
    return MS_SQL_KEY;
  }

  @Override
  public void connectToDatabase(
      final String address, final String password, final Map<String, String> options) {
    final SQLServerDataSource dataSource = new SQLServerDataSource();
    // The address is used as the full JDBC URL, and the password is set apart from it.
    dataSource.setURL(address);
    dataSource.setPassword(password);
    this.connectToDatabase(dataSource, options);
  }

  /**
   * Package-private overload that takes an already configured data source. The public one only
   * builds the data source from address and password.
   */
  void connectToDatabase(final SQLServerDataSource dataSource, final Map<String, String> options) {
    // Runs first, so unknown options are rejected before any settings are parsed or a manager is
    // built.
    DirectQueryOptionsUtils.validateOptions(options, BaseOptions.class, EmulatedVectorsOptions.class, MsSqlSpecificOptions.class);

    final MsSqlDirectQuerySettings settings = MsSqlDirectQuerySettings.builder()
            .externalDatabaseQueryTimeout(BaseOptions.parseExternalDatabaseQueryTimeout(options))
            .maxSubQueriesAllowedInMultiStepsQuery(BaseOptions.parseMaxSubQueriesAllowedInMultiStepsQuery(options))
            .getByKeyBehavior(BaseOptions.parseGetByKeyBehavior(options))
            .useAutoVectorizer(EmulatedVectorsOptions.parseUseAutoVectorizer(options))
            .autoVectorizerDelimiter(EmulatedVectorsOptions.parseAutoVectorizerDelimiter(options))
            .minThresholdForAutoVectorizer(EmulatedVectorsOptions.parseMinThresholdForAutoVectorizer(options))
            .build();

    // buildManager runs first so that getManager on the next line has a manager to return.
    this.buildManager(() -> new MsSqlManager(this.dataManager));
    this.getManager().connect(dataSource, settings);
  }

  @Override
  public Boolean getCache() {
    // The cache is configured directly in the database
    return null;
  }

  @Override
  public void setCache(final boolean activate) {
    // Always throws, whatever the flag, because caching is not set from here.
    throw new UnsupportedOperationException(
        "Cannot set cache for MS SQL database, it must be configured directly in the database.");
  }

  /**
   * Options that correspond to {@link MsSqlDirectQuerySettings} elements.
   */
  // Empty on purpose, it's used to regroup the options specific to MsSql in order to check whether all the options can be used or not
  public enum MsSqlSpecificOptions {
  }

}
