/*
 * Tests the launcher: without a licence run stops after moving legacy properties, start starts the
 * contributed plugins and reports them, and a second registration under a plugin key is ignored. A
 * test plugin reaches the plugin registry through a service-file contribution and counts its
 * starts; the registry keeps one instance, so tests read the count before acting.
 */
package io.vallarel.runtime.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixdaro.properties.PropertyRegistry;
import com.ixdaro.tech.core.api.properties.IxdaRoProperty;
import com.ixdaro.tech.core.api.registry.Registry;
import com.ixdaro.tech.core.internal.contributions.IPluginValueContribution;
import com.ixdaro.tech.core.internal.contributions.IRegistryContributor;
import com.ixdaro.tech.core.internal.contributions.impl.PluginValueContribution;

import io.vallarel.plugins.CorePluginRegistry;
import io.vallarel.runtime.internal.plugins.Plugin;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Set;

import org.junit.jupiter.api.Test;

class LauncherTest {

  /** Named in the META-INF/services file of src/test/services, which only the tests have on their class path. */
  public static class Contributions implements IRegistryContributor {
    @Override
    public Set<IPluginValueContribution> getPluginValueContributions() {
      // Contributes the TestPlugin class to the plugin registry.
      return Set.of(new PluginValueContribution(Plugin.class, TestPlugin.class));
    }
  }

  public static class TestPlugin implements Plugin {
    /**
     * Held on the instance in the registry, so counts add up across tests.
     */
    int starts;

    @Override
    public String key() {
      return "test-plugin";
    }

    @Override
    public String getName() {
      return "Test plugin";
    }

    @Override
    public void start() {
      starts++;
    }
  }

  @Test
  void withoutLicenceTheStartStopsAfterMovingTheLegacyProperties() throws Exception {
    final ByteArrayOutputStream out = new ByteArrayOutputStream();
    // A legacy property name that run moves to the current pool size property.
    System.setProperty("qfs.pool.size", "16");
    // Closing the snapshot restores the property registries changed by run.
    try (AutoCloseable restore = PropertyRegistry.getRegistry().snapshotRegistries()) {
      final int before = ((TestPlugin) Registry.<Plugin>getPlugin(Plugin.class).valueOf("test-plugin")).starts;
      // Run returns 1 when no licence is found.
      assertEquals(1, Launcher.run(new PrintStream(out, true)));
      assertTrue(out.toString().startsWith("License not valid: No license found"), out::toString);
      // The legacy value 16 is read back from the current property, not the default 4.
      assertEquals(16, PropertyRegistry.getInteger(IxdaRoProperty.POOL_SIZE_PROPERTY, 4));
      // Without a licence no plugin is started.
      assertEquals(before, ((TestPlugin) Registry.<Plugin>getPlugin(Plugin.class).valueOf("test-plugin")).starts);
    } finally {
      System.clearProperty("qfs.pool.size");
    }
  }

  @Test
  void startStartsTheContributedPluginsAndReportsThem() {
    final ByteArrayOutputStream out = new ByteArrayOutputStream();
    final TestPlugin plugin = (TestPlugin) Registry.<Plugin>getPlugin(Plugin.class).valueOf("test-plugin");
    final int before = plugin.starts;
    // Start starts each contributed plugin and returns the data manager.
    assertNotNull(Launcher.start(new PrintStream(out, true)));
    assertEquals(before + 1, plugin.starts);
    // Each plugin is reported as its key and name, indented by two spaces.
    assertTrue(out.toString().contains("  test-plugin: Test plugin"), out::toString);
  }

  @Test
  void aRepeatedRegistrationKeepsTheFirstPlugin() {
    final TestPlugin other = new TestPlugin();
    // Registers a second instance under the key "test-plugin".
    CorePluginRegistry.register(other);
    assertSame(TestPlugin.class, Registry.<Plugin>getPlugin(Plugin.class).valueOf("test-plugin").getClass());
    // The second instance is in no entry of the registry.
    assertTrue(Registry.<Plugin>getPlugin(Plugin.class).values().stream().noneMatch(p -> p == other));
  }
}
