package com.ixdaro.tech.core.api.registry;

import com.ixdaro.tech.core.api.exceptions.IxdaRoRuntimeException;
import com.ixdaro.tech.core.internal.contributions.IPluginValueContribution;
import com.ixdaro.tech.core.internal.contributions.IRegistryContributor;
import com.ixdaro.tech.core.internal.registry.impl.VariableExtendedPlugin;

import java.util.Map;
import java.util.ServiceLoader;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The plugins of the program. It is built on first use from the contributions of every
 * {@link IRegistryContributor} named in a META-INF/services file of the class path.
 */
public final class Registry {

  private Registry() {}

  /**
   * @return the plugin of the interface, empty when nothing contributes to it
   */
  @SuppressWarnings("unchecked")
  public static <T extends IPluginValue> IPlugin<T> getPlugin(Class<? super T> pluginInterface) {
    return (IPlugin<T>) pluginOf(pluginInterface);
  }

  /**
   * Adds a value to the plugin of the interface, unless the plugin holds its key already.
   */
  public static <T extends IPluginValue> void register(Class<? super T> pluginInterface, T value) {
    pluginOf(pluginInterface).add(value);
  }

  @SuppressWarnings("unchecked")
  private static <T extends IPluginValue> VariableExtendedPlugin<T> pluginOf(Class<?> pluginInterface) {
    return (VariableExtendedPlugin<T>) Contributions.PLUGINS.computeIfAbsent(
        pluginInterface, i -> new VariableExtendedPlugin<>());
  }

  /** Loaded once, by the first call, as the JVM initialises this class. */
  private static final class Contributions {

    static final Map<Class<?>, VariableExtendedPlugin<IPluginValue>> PLUGINS = load();

    private static Map<Class<?>, VariableExtendedPlugin<IPluginValue>> load() {
      final Map<Class<?>, VariableExtendedPlugin<IPluginValue>> plugins = new ConcurrentHashMap<>();
      for (final IRegistryContributor contributor : ServiceLoader.load(IRegistryContributor.class)) {
        for (final IPluginValueContribution contribution : contributor.getPluginValueContributions()) {
          final IPluginValue value;
          try {
            value = contribution.getValueType().getConstructor().newInstance();
          } catch (ReflectiveOperationException e) {
            throw new IxdaRoRuntimeException("Could not create the plugin value "
                + contribution.getValueType().getName(), e);
          }
          plugins.computeIfAbsent(contribution.getPluginType(), i -> new VariableExtendedPlugin<>())
              .add(value);
        }
      }
      return plugins;
    }
  }
}
