package io.vallarel.directquery.mssql.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixdaro.tech.core.api.registry.Registry;

import io.vallarel.api.directquery.impl.ExternalDatabaseApiFactoryRegistry;
import io.vallarel.directquery.mssql.private_.MsSqlDatabaseApi;
import io.vallarel.runtime.internal.DataManager;
import io.vallarel.runtime.internal.Launcher;
import io.vallarel.runtime.internal.directquery.IExternalDatabaseApiFactory;
import io.vallarel.runtime.internal.plugins.Plugin;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Map;

import org.junit.jupiter.api.Test;

class MsSqlPluginStartTest {

  @Test
  void theStartFindsThePluginWhichRegistersItsApiFactory() {
    final ByteArrayOutputStream out = new ByteArrayOutputStream();
    final DataManager dataManager = Launcher.start(new PrintStream(out, true));

    assertTrue(out.toString().contains("directquery-mssql: DirectQuery MS SQL"));
    final MsSqlPlugin plugin =
        (MsSqlPlugin) Registry.<Plugin>getPlugin(Plugin.class).valueOf("directquery-mssql");
    final Map.Entry<String, IExternalDatabaseApiFactory> apiFactory = plugin.getApiFactory();
    assertEquals("MS_SQL", apiFactory.getKey());
    assertInstanceOf(MsSqlDatabaseApi.class, apiFactory.getValue().create(dataManager));
    // The first plugin to start registers the key; the 001 plug-in may have been first.
    assertEquals("MS_SQL",
        ExternalDatabaseApiFactoryRegistry.getApiFactory("MS_SQL").create(dataManager).getKey());
  }
}
