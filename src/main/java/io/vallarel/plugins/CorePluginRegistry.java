package io.vallarel.plugins;

import com.ixdaro.tech.core.api.registry.Registry;

import io.vallarel.runtime.internal.plugins.Plugin;

/**
 * Registers plugins in the registry, beside those found through its contributions.
 */
public final class CorePluginRegistry {

  private CorePluginRegistry() {}

  /**
   * Registers the plugin under its key. A plugin whose key is registered already is skipped, so
   * repeated registrations do nothing.
   */
  public static void register(Plugin plugin) {
    Registry.register(Plugin.class, plugin);
  }
}
