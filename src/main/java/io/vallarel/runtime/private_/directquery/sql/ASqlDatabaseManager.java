package io.vallarel.runtime.private_.directquery.sql;

import com.ixdaro.database.api.settings.DiscovererSettings;
import com.ixdaro.database.sql.api.schema.SqlTableId;
import com.ixdaro.database.sql.internal.ISqlDatabase;
import com.ixdaro.database.sql.internal.schema.descriptions.InternalTableDescription;

import io.vallarel.runtime.internal.DataManager;
import io.vallarel.runtime.private_.directquery.ASqlCompositeDatabaseHolder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Manages the connection to one external SQL database: its configuration C, its settings S and
 * the holder of the database.
 */
public abstract class ASqlDatabaseManager<C, S> {

  protected final DataManager dataManager;

  private C config;

  private DiscovererSettings discovererSettings;

  private ASqlCompositeDatabaseHolder holder;

  public ASqlDatabaseManager(DataManager dataManager) {
    this.dataManager = dataManager;
  }

  protected abstract ASqlCompositeDatabaseHolder createDatabaseHolder(C config, S settings);

  public abstract Map<String, Map<String, List<String>>> listTables();

  protected abstract InternalTableDescription rawDiscover(SqlTableId tableId);

  /** Keeps the connection and starts the holder of its database. */
  protected synchronized void setConnection(
      C config, S settings, DiscovererSettings discovererSettings) {
    this.config = config;
    this.discovererSettings = discovererSettings;
    this.holder = createDatabaseHolder(config, settings);
    this.holder.start();
  }

  protected synchronized C config() {
    if (config == null) {
      throw new IllegalStateException("Not connected.");
    }
    return config;
  }

  protected DiscovererSettings getDiscovererSettings() {
    return discovererSettings;
  }

  /** Describes the table of the connected database. */
  public InternalTableDescription discover(SqlTableId tableId) {
    return rawDiscover(tableId);
  }

  public synchronized ISqlDatabase getDatabase() {
    config();
    return holder.getDatabase();
  }

  /** Stops the holder of the database, which releases the connection. */
  public synchronized void stop() {
    if (holder != null) {
      holder.stop();
      holder = null;
      config = null;
    }
  }

  /** @return catalog → schema → table names, in the order of the ids */
  protected static Map<String, Map<String, List<String>>> toTableNames(
      Collection<SqlTableId> tableIds) {
    final Map<String, Map<String, List<String>>> result = new LinkedHashMap<>();
    for (final SqlTableId id : tableIds) {
      result
          .computeIfAbsent(id.getCatalogName(), c -> new LinkedHashMap<>())
          .computeIfAbsent(id.getSchemaName(), s -> new ArrayList<>())
          .add(id.getTableName());
    }
    return result;
  }
}
