package com.ixdaro.tech.core.api.registry;

/**
 * A value of a plugin, identified in its plugin by its key.
 */
public interface IPluginValue {

  String key();
}
