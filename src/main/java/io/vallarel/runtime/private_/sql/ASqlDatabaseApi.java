package io.vallarel.runtime.private_.sql;

import com.ixdaro.database.sql.api.schema.SqlTableId;
import com.ixdaro.database.sql.internal.ISqlDatabase;
import com.ixdaro.database.sql.internal.schema.descriptions.InternalTableDescription;

import io.vallarel.runtime.internal.DataManager;
import io.vallarel.runtime.private_.directquery.sql.ASqlDatabaseManager;

import jakarta.annotation.Nullable;

import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

/**
 * The API through which the host connects to an external SQL database, then lists, discovers and
 * stops through the manager of the connection.
 */
public abstract class ASqlDatabaseApi<M extends ASqlDatabaseManager<?, ?>> {

  protected final DataManager dataManager;

  private M manager;

  protected ASqlDatabaseApi(DataManager dataManager) {
    this.dataManager = dataManager;
  }

  public abstract String getKey();

  public abstract void connectToDatabase(String url, String password, Map<String, String> options);

  @Nullable
  public abstract Boolean getCache();

  public void setCache(boolean activate) {
    throw new UnsupportedOperationException("Cannot set the cache of a " + getKey() + " database.");
  }

  /** Builds the manager of a new connection, stopping the one of the previous connection. */
  protected synchronized void buildManager(Supplier<? extends M> managerSupplier) {
    if (manager != null) {
      manager.stop();
    }
    manager = managerSupplier.get();
  }

  protected synchronized M getManager() {
    if (manager == null) {
      throw new IllegalStateException("Not connected to a " + getKey() + " database.");
    }
    return manager;
  }

  /** @return catalog → schema → table names */
  public Map<String, Map<String, List<String>>> listTables() {
    return getManager().listTables();
  }

  public InternalTableDescription discoverTable(SqlTableId tableId) {
    return getManager().discover(tableId);
  }

  public ISqlDatabase getDatabase() {
    return getManager().getDatabase();
  }

  public void stop() {
    getManager().stop();
  }
}
