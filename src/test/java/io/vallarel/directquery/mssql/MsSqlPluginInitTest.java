package io.vallarel.directquery.mssql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixdaro.database.mssql.api.MsSqlDirectQuerySettings;
import com.ixdaro.database.sql.internal.jdbc.JdbcDatabase;
import com.ixdaro.database.transactsql.internal.TransactSqlConfiguration;
import com.ixdaro.tech.core.api.registry.Registry;

import io.vallarel.api.directquery.impl.ExternalDatabaseApiFactoryRegistry;
import io.vallarel.runtime.internal.DataManager;
import io.vallarel.runtime.internal.directquery.IExternalDatabaseApiFactory;
import io.vallarel.runtime.internal.plugins.Plugin;
import io.vallarel.runtime.private_.directquery.sql.agg.SingleValueSqlAggregationFunction;
import io.vallarel.stubs.mssql.SqlServerStandIn;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

class MsSqlPluginInitTest {

  @Test
  @SuppressWarnings("unchecked")
  void initRegistersTheFactoryWhenAbsentOnlyAndThePlugin() throws ReflectiveOperationException {
    // The registry is shared by the test classes: the key is removed so that init finds it absent.
    final Field factories = ExternalDatabaseApiFactoryRegistry.class.getDeclaredField("FACTORIES");
    factories.setAccessible(true);
    ((Map<String, ?>) factories.get(null)).remove("MS_SQL");
    // With the key removed, init registers its own factory.
    MsSqlPlugin.init();
    // That factory builds this package's MsSqlDatabaseApi.
    assertInstanceOf(MsSqlDatabaseApi.class,
        ExternalDatabaseApiFactoryRegistry.getApiFactory("MS_SQL").create(new DataManager()));
    // A factory registered first, here the private_ one, is kept.
    final IExternalDatabaseApiFactory first = io.vallarel.directquery.mssql.private_.MsSqlDatabaseApi::new;
    // Registered before init, so the next init finds the key taken.
    ExternalDatabaseApiFactoryRegistry.registerApiFactory("MS_SQL", first);
    MsSqlPlugin.init();
    assertSame(first, ExternalDatabaseApiFactoryRegistry.getApiFactory("MS_SQL"));
    // Init also registers the plugin instance under its name.
    assertSame(MsSqlPlugin.INSTANCE, Registry.<Plugin>getPlugin(Plugin.class).valueOf("DirectQuery MS SQL"));
  }

  @Test
  void theApiConnectsWithSettingsFromTheOptions() {
    final String url = "jdbc:sqlserver://localhost;databaseName=legacytest";
    final MsSqlDatabaseApi api = new MsSqlDatabaseApi(new DataManager());
    // This API has no cache, and switching one on is unsupported.
    assertNull(api.getCache());
    assertThrows(UnsupportedOperationException.class, () -> api.setCache(true));

    System.setProperty(SqlServerStandIn.MAJOR_VERSION, "15");
    try {
      // Option keys are matched by name and their values parsed into the settings.
      api.connectToDatabase(SqlServerStandIn.of(url),
          Map.of("USE_AUTO_VECTORIZER", "true", "MAX_SUB_QUERIES_ALLOWED_IN_MULTI_STEP_QUERY", "7"));
    } finally {
      System.clearProperty(SqlServerStandIn.MAJOR_VERSION);
    }
    final JdbcDatabase database = (JdbcDatabase) api.getDatabase();
    final MsSqlDirectQuerySettings settings =
        MsSqlDirectQuerySettings.builder().useAutoVectorizer(true).maxSubQueriesAllowedInMultiStepsQuery(7).build();
    // The options give the same settings as the builder with the same values.
    assertEquals(settings, database.getSettings());
    final TransactSqlConfiguration config = (TransactSqlConfiguration) database.getConfiguration();
    assertEquals(settings, config.getSettings());
    // Version 15 enables the approximate distinct count.
    assertTrue(config.getSupportedFeatures().supportsApproxDistinctCount());
    assertTrue(config.getAggregationFunctionMap().keySet()
        .containsAll(Set.of("SUM_PRODUCT", SingleValueSqlAggregationFunction.KEY, "APPROX_COUNT_DISTINCT")));
    // With these options there are no re-aggregation functions.
    assertEquals(Set.of(), config.getReAggregationFunctionMap().keySet());
    api.stop();
  }
}
