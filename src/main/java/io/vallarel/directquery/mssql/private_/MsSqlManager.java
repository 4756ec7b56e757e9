/*
 * Connects a Transact-SQL manager to SQL Server. connect builds a configuration from the data
 * source and the maximum query timeout, then adds extra aggregation functions to it. It then
 * passes the configuration, together with the settings, to setConnection.
 */
package io.vallarel.directquery.mssql.private_;

import com.ixdaro.database.api.settings.DiscovererSettings;
import com.ixdaro.database.mssql.api.MsSqlDatabaseSettings;
import com.ixdaro.database.mssql.internal.util.MsSqlConfigurationFactory;
import com.ixdaro.database.sql.internal.agg.function.impl.SqlSumProductAggregationFunction;
import com.ixdaro.database.sql.internal.reagg.impl.SumProductReAggregationFunction;
import com.ixdaro.database.transactsql.internal.TransactSqlConfiguration;
import com.microsoft.sqlserver.jdbc.SQLServerDataSource;

import io.vallarel.directquery.transactsql.internal.TransactSqlManager;
import io.vallarel.runtime.internal.DataManager;
import io.vallarel.runtime.private_.directquery.plugin.DirectQueryPlugin;
import io.vallarel.runtime.private_.directquery.sql.agg.SingleValueSqlAggregationFunction;

import java.time.Duration;

public class MsSqlManager extends TransactSqlManager {

  public MsSqlManager(DataManager dataManager) {
    super(dataManager);
  }

  public void connect(
      final SQLServerDataSource dataSource,
      Duration maxQueryTimeout,
      final MsSqlDatabaseSettings settings,
      DiscovererSettings discovererSettings) {
    TransactSqlConfiguration config = MsSqlConfigurationFactory.create(dataSource, maxQueryTimeout);
    // For each sum-product key, an aggregation and a re-aggregation are registered under that same
    // key, so the two stay paired.
    DirectQueryPlugin.VALLAREL_SUM_PRODUCT_KEYS.forEach(
        key -> {
          config.addAggregationFunction(new SqlSumProductAggregationFunction(key));
          config.addReAggregationFunction(new SumProductReAggregationFunction(key));
        });
    // A single-value aggregation function is added once, whatever the number of sum-product keys.
    config.addAggregationFunction(new SingleValueSqlAggregationFunction());
    // Every function is added before this call, so the configuration handed over already holds
    // them.
    setConnection(config, settings, discovererSettings);
  }
}
