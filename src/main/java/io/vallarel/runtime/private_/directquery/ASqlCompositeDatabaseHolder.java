/*
 * Creates one external database on start, hands it out through getDatabase, and drops it on stop.
 * All three methods lock the same instance, so they always see a single reference.
 */
package io.vallarel.runtime.private_.directquery;

import com.ixdaro.database.internal.setting.CreationContext;
import com.ixdaro.database.sql.internal.ISqlDatabase;

/** Creates an external database when started and serves it until stopped. */
public abstract class ASqlCompositeDatabaseHolder {

  private ISqlDatabase database;

  protected ASqlCompositeDatabaseHolder() {}

  protected abstract ISqlDatabase createEmptyExternalDatabase(CreationContext context);

  public synchronized void start() {
    // A repeated start keeps the current database; only a start after stop creates a new one.
    if (database == null) {
      database = createEmptyExternalDatabase(new CreationContext());
    }
  }

  public synchronized ISqlDatabase getDatabase() {
    if (database == null) {
      throw new IllegalStateException("The database is not started.");
    }
    return database;
  }

  public synchronized void stop() {
    database = null;
  }
}
