/*
 * Turns an MS SQL data source and direct query settings into a Transact-SQL configuration, adds
 * extra aggregation functions to it, and installs it as the manager's connection through the
 * inherited setup.
 */
package io.vallarel.directquery.mssql;

import com.ixdaro.database.mssql.api.MsSqlDirectQuerySettings;
import com.ixdaro.database.mssql.internal.util.MsSqlConfigurationFactory;
import com.ixdaro.database.sql.internal.agg.function.impl.SqlSumProductAggregationFunction;
import com.ixdaro.database.transactsql.internal.TransactSqlConfiguration;
import com.microsoft.sqlserver.jdbc.SQLServerDataSource;

import io.vallarel.runtime.internal.DataManager;
import io.vallarel.runtime.private_.directquery.plugin.DirectQueryPlugin;
import io.vallarel.runtime.private_.directquery.sql.agg.SingleValueSqlAggregationFunction;
import io.vallarel.directquery.transactsql.internal.TransactSqlManager;

/** Manager for MS SQL databases. */
public class MsSqlManager extends TransactSqlManager {

  /**
   * Constructor.
   *
   * @param dataManager {@link DataManager}
   */
  public MsSqlManager(final DataManager dataManager) {
    super(dataManager);
  }

  /**
   * Works in a fixed order: it creates the configuration, registers the aggregation functions on
   * it, then passes it to setConnection, so the functions are already present when the connection
   * is installed.
   */
  public void connect(
      final SQLServerDataSource dataSource, final MsSqlDirectQuerySettings settings) {
    final TransactSqlConfiguration config = MsSqlConfigurationFactory.create(dataSource, settings);

    // Registers one sum-product aggregation function for each key in the plugin's key collection.
    DirectQueryPlugin.VALLAREL_SUM_PRODUCT_KEYS.forEach(
        key -> config.addAggregationFunction(new SqlSumProductAggregationFunction(key)));

    config.addAggregationFunction(new SingleValueSqlAggregationFunction());

    this.setConnection(config);
  }
}
