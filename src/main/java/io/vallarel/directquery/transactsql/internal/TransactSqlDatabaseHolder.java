/*
 * Builds the external database of a composite holder as a JDBC database over the held
 * configuration and settings, starting from an empty schema. Stopping the holder closes that
 * configuration before the parent stop runs.
 */
package io.vallarel.directquery.transactsql.internal;

import com.ixdaro.database.internal.setting.CreationContext;
import com.ixdaro.database.sql.internal.ISqlDatabase;
import com.ixdaro.database.sql.internal.jdbc.JdbcDatabase;
import com.ixdaro.database.sql.internal.schema.descriptions.InternalSchemaDescription;
import com.ixdaro.database.transactsql.internal.ITransactSqlDatabaseSettings;
import com.ixdaro.database.transactsql.internal.TransactSqlConfiguration;

import io.vallarel.runtime.private_.directquery.ASqlCompositeDatabaseHolder;

/**
 * Database holder creating a {@link JdbcDatabase} from a {@link TransactSqlConfiguration}.
 */
public class TransactSqlDatabaseHolder extends ASqlCompositeDatabaseHolder {
  /**
   * Passed to each database that createEmptyExternalDatabase builds, and closed by stop.
   */
  private final TransactSqlConfiguration configuration;

  private final ITransactSqlDatabaseSettings settings;

  public TransactSqlDatabaseHolder(
      TransactSqlConfiguration dbConfig, ITransactSqlDatabaseSettings settings) {
    super();

    this.configuration = dbConfig;
    this.settings = settings;
  }

  @Override
  protected ISqlDatabase createEmptyExternalDatabase(CreationContext context) {
    // Each call returns a new JDBC database with an empty schema description, passing the same
    // configuration, settings and the given context.
    return new JdbcDatabase(
        this.configuration, this.settings, InternalSchemaDescription.emptySchema(), context);
  }

  /** Closes the configuration, then stops the holder. */
  @Override
  public synchronized void stop() {
    // Because the method is synchronized, two concurrent stop calls on one holder cannot
    // interleave the close and the parent stop.
    this.configuration.close();
    super.stop();
  }
}
