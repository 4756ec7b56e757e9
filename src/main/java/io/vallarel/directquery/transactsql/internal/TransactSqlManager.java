package io.vallarel.directquery.transactsql.internal;

import com.ixdaro.database.api.settings.DiscovererSettings;
import com.ixdaro.database.sql.api.schema.SqlTableId;
import com.ixdaro.database.sql.internal.jdbc.JdbcDiscoverer;
import com.ixdaro.database.sql.internal.schema.descriptions.InternalTableDescription;
import com.ixdaro.database.transactsql.internal.ITransactSqlDatabaseSettings;
import com.ixdaro.database.transactsql.internal.TransactSqlConfiguration;

import io.vallarel.runtime.internal.DataManager;
import io.vallarel.runtime.private_.directquery.ASqlCompositeDatabaseHolder;
import io.vallarel.runtime.private_.directquery.sql.ASqlDatabaseManager;

import java.util.List;
import java.util.Map;

/**
 * Manager of TransactSql databases, creating {@link TransactSqlDatabaseHolder}s.
 */
public class TransactSqlManager
    extends ASqlDatabaseManager<TransactSqlConfiguration, ITransactSqlDatabaseSettings> {

  public TransactSqlManager(DataManager dataManager) {
    super(dataManager);
  }

  @Override
  protected ASqlCompositeDatabaseHolder createDatabaseHolder(
      TransactSqlConfiguration config, ITransactSqlDatabaseSettings settings) {
    // Each call yields a new holder bound to the given configuration and settings.
    return new TransactSqlDatabaseHolder(config, settings);
  }

  /** Connects with the settings of the configuration and the default discovery settings. */
  protected void setConnection(TransactSqlConfiguration config) {
    setConnection(config, config.getSettings(), new DiscovererSettings());
  }

  protected InternalTableDescription rawDiscover(SqlTableId tableId) {
    // A new discoverer is built on every call.
    return new JdbcDiscoverer(this.config(), getDiscovererSettings())
        .fromTableId(tableId);
  }

  public Map<String, Map<String, List<String>>> listTables() {
    // The raw listing is reshaped into nested maps by toTableNames.
    return ASqlDatabaseManager.toTableNames(
        JdbcDiscoverer.listTables(this.config()));
  }
}
