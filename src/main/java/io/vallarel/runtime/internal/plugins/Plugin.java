package io.vallarel.runtime.internal.plugins;

import com.ixdaro.tech.core.api.registry.IPluginValue;

/**
 * A plugin of the runtime, found through the registry and started once by the program's start.
 */
public interface Plugin extends IPluginValue {

  /**
   * @return the name of the plugin, for people
   */
  String getName();

  /**
   * Sets the plugin going.
   */
  void start();
}
