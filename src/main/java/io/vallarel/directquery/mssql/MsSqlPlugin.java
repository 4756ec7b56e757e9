package io.vallarel.directquery.mssql;

import io.vallarel.api.directquery.impl.ExternalDatabaseApiFactoryRegistry;
import io.vallarel.runtime.private_.directquery.plugin.DirectQueryPlugin;
import io.vallarel.plugins.CorePluginRegistry;

/** Plugin to enable MS SQL data source. */
public class MsSqlPlugin extends DirectQueryPlugin {

  private static final String NAME = "DirectQuery MS SQL";

  /** The plugin singleton. */
  public static final MsSqlPlugin INSTANCE = new MsSqlPlugin();

  private MsSqlPlugin() {}

  /** Init the java side of the plugin. */
  public static void init() {
    // The key check lets init run more than once without registering the factory twice. The plugin
    // itself is registered on every call.
    if (!ExternalDatabaseApiFactoryRegistry.containsKey(MsSqlDatabaseApi.MS_SQL_KEY)) {
      ExternalDatabaseApiFactoryRegistry.registerApiFactory(
          MsSqlDatabaseApi.MS_SQL_KEY, MsSqlDatabaseApi::new);
    }

    CorePluginRegistry.register(MsSqlPlugin.INSTANCE);
  }

  @Override
  public String getName() {
    return NAME;
  }
}
