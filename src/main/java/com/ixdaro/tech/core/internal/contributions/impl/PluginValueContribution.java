/*
 * Pairs a plugin interface with a value class for the registry, which creates the value through
 * its no-arg constructor and adds it to that interface's plugin.
 */
package com.ixdaro.tech.core.internal.contributions.impl;

import com.ixdaro.tech.core.api.registry.IPluginValue;
import com.ixdaro.tech.core.internal.contributions.IPluginValueContribution;

import lombok.EqualsAndHashCode;
import lombok.Getter;

@Getter
@EqualsAndHashCode
public class PluginValueContribution implements IPluginValueContribution {

  private final Class<?> pluginType;
  private final Class<? extends IPluginValue> valueType;

  /**
   * The shared T makes the compiler reject a value class that does not implement the plugin
   * interface.
   */
  public <T extends IPluginValue> PluginValueContribution(Class<T> pluginType, Class<? extends T> valueType) {
    this.pluginType = pluginType;
    this.valueType = valueType;
  }
}
