package io.vallarel.runtime.private_.directquery.plugin;

import io.vallarel.api.directquery.impl.ExternalDatabaseApiFactoryRegistry;
import io.vallarel.runtime.internal.directquery.IExternalDatabaseApiFactory;
import io.vallarel.runtime.internal.plugins.Plugin;

import jakarta.annotation.Nullable;

import java.util.Map;
import java.util.Set;

/** A plugin giving access to one kind of external database. */
public abstract class DirectQueryPlugin implements Plugin {

  /** Keys of the sum-product aggregation functions that DirectQuery databases compute. */
  public static final Set<String> VALLAREL_SUM_PRODUCT_KEYS = Set.of("SUM_PRODUCT");

  @Override
  public String key() {
    return getName();
  }

  /** @return the key and factory of the API of the plugin, or null if it registers none */
  @Nullable
  protected Map.Entry<String, IExternalDatabaseApiFactory> getApiFactory() {
    return null;
  }

  /** Registers the API factory of the plugin, unless a factory holds its key already. */
  @Override
  public void start() {
    final Map.Entry<String, IExternalDatabaseApiFactory> apiFactory = getApiFactory();
    if (apiFactory != null && !ExternalDatabaseApiFactoryRegistry.containsKey(apiFactory.getKey())) {
      ExternalDatabaseApiFactoryRegistry.registerApiFactory(apiFactory.getKey(), apiFactory.getValue());
    }
  }
}
