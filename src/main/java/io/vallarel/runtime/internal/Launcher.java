package io.vallarel.runtime.internal;

import com.ixdaro.lic.impl.LicensingInternal;
import com.ixdaro.properties.PropertyRegistry;
import com.ixdaro.tech.core.api.registry.IPlugin;
import com.ixdaro.tech.core.api.registry.Registry;
import com.ixdaro.tech.core.private_.properties.IxdaRoPropertyChecker;

import io.vallarel.runtime.internal.plugins.Plugin;

import java.io.PrintStream;

/**
 * The start of the back end: properties, licence, then plugins and data.
 */
public final class Launcher {

  private Launcher() {}

  public static void main(String[] args) {
    System.exit(run(System.out));
  }

  /**
   * Moves the values of the legacy JVM properties to their new properties, checks the licence,
   * and starts the back end only if the licence is valid.
   *
   * @return the exit status: 0 once started, 1 when the licence is not valid
   */
  static int run(PrintStream out) {
    IxdaRoPropertyChecker.checkAll(p -> System.getProperty(p.getKey()))
        .forEach(PropertyRegistry.getRegistry()::set);
    final LicensingInternal licensing = new LicensingInternal();
    if (!licensing.checkLicense()) {
      out.println("License not valid: " + licensing.getLicense().getLicenseStatus());
      return 1;
    }
    start(out);
    return 0;
  }

  /**
   * Starts every plugin of the registry, built from the contributors on the class path, creates
   * the data manager and prints what was registered.
   *
   * @return the data manager
   */
  public static DataManager start(PrintStream out) {
    final IPlugin<Plugin> plugins = Registry.getPlugin(Plugin.class);
    plugins.values().forEach(Plugin::start);
    final DataManager dataManager = new DataManager();
    out.println("Plugins started: " + plugins.values().size());
    plugins.values().forEach(p -> out.println("  " + p.key() + ": " + p.getName()));
    return dataManager;
  }
}
