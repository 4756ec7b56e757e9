package com.ixdaro.tech.core.api.registry;

import jakarta.annotation.Nullable;

import java.util.Collection;

/**
 * The values registered for one plugin interface.
 */
public interface IPlugin<T extends IPluginValue> {

  /**
   * @return the value of the key, or null if the key does not refer to a value
   */
  @Nullable
  T valueOf(String key);

  /**
   * @return the registered values
   */
  Collection<T> values();
}
