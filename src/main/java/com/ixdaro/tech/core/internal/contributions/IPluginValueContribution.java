package com.ixdaro.tech.core.internal.contributions;

import com.ixdaro.tech.core.api.registry.IPluginValue;

/**
 * A value class to register in the plugin of an interface.
 */
public interface IPluginValueContribution {

  /**
   * @return the plugin interface the value is registered for
   */
  Class<?> getPluginType();

  /**
   * @return the class of the value, created through its public no-arg constructor
   */
  Class<? extends IPluginValue> getValueType();
}
