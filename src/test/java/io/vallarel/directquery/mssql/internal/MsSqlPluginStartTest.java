/*
 * Tests that starting the runtime finds the MS SQL plugin and that its start registers a factory
 * building this package's MsSqlDatabaseApi. The key is first removed from the registry shared by
 * the test classes; after a factory is registered by hand, starting the plugin again keeps that
 * one.
 */
package io.vallarel.directquery.mssql.internal;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.ixdaro.tech.core.api.registry.Registry;

import io.vallarel.api.directquery.impl.ExternalDatabaseApiFactoryRegistry;
import io.vallarel.directquery.mssql.private_.MsSqlDatabaseApi;
import io.vallarel.runtime.internal.DataManager;
import io.vallarel.runtime.internal.Launcher;
import io.vallarel.runtime.internal.directquery.IExternalDatabaseApiFactory;
import io.vallarel.runtime.internal.plugins.Plugin;

import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.Map;

import org.junit.jupiter.api.Test;

class MsSqlPluginStartTest {

  @Test
  @SuppressWarnings("unchecked")
  void theStartFindsThePluginWhichRegistersItsApiFactory() throws ReflectiveOperationException {
    // The registry is shared by the test classes: the key is removed so that the start finds it absent.
    final Field factories = ExternalDatabaseApiFactoryRegistry.class.getDeclaredField("FACTORIES");
    factories.setAccessible(true);
    ((Map<String, ?>) factories.get(null)).remove("MS_SQL");
    // The start output is discarded; starting the plugins registers the factory under "MS_SQL".
    final DataManager dataManager = Launcher.start(new PrintStream(OutputStream.nullOutputStream()));
    assertInstanceOf(MsSqlDatabaseApi.class,
        ExternalDatabaseApiFactoryRegistry.getApiFactory("MS_SQL").create(dataManager));
    // A factory registered first, here the one of io.vallarel.directquery.mssql, is kept.
    final IExternalDatabaseApiFactory first = io.vallarel.directquery.mssql.MsSqlDatabaseApi::new;
    // Registered by hand so that the restart below finds the key taken.
    ExternalDatabaseApiFactoryRegistry.registerApiFactory("MS_SQL", first);
    // The plugin is found by its key and started again.
    Registry.<Plugin>getPlugin(Plugin.class).valueOf("directquery-mssql").start();
    assertSame(first, ExternalDatabaseApiFactoryRegistry.getApiFactory("MS_SQL"));
  }
}
