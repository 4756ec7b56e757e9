/*
 * Supplies the DirectQuery base plugin with a fixed display name, a plugin key of its own, and an
 * entry pairing MsSqlDatabaseApi.MS_SQL_KEY with MsSqlDatabaseApi's constructor as the factory.
 */
package io.vallarel.directquery.mssql.internal;

import io.vallarel.directquery.mssql.private_.MsSqlDatabaseApi;
import io.vallarel.runtime.internal.directquery.IExternalDatabaseApiFactory;
import io.vallarel.runtime.private_.directquery.plugin.DirectQueryPlugin;

import java.util.Map;

public class MsSqlPlugin extends DirectQueryPlugin {
  private static final String NAME = "DirectQuery MS SQL";
  /**
   * Key under which this plugin is identified; it differs from MsSqlDatabaseApi.MS_SQL_KEY.
   */
  private static final String KEY = "directquery-mssql";

  @Override
  public String key() {
    return KEY;
  }

  @Override
  protected Map.Entry<String, IExternalDatabaseApiFactory> getApiFactory() {
    // Map.entry throws NullPointerException if MS_SQL_KEY is null.
    return Map.entry(MsSqlDatabaseApi.MS_SQL_KEY, MsSqlDatabaseApi::new);
  }

  @Override
  public String getName() {
    return NAME;
  }
}
