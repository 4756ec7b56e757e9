/*
 * Keeps one process-wide map from key to external-database API factory. Plugins register under a
 * key, and callers fetch the factory by that same key. The concurrent map lets registration and
 * lookup run on different threads.
 */
package io.vallarel.api.directquery.impl;

import io.vallarel.runtime.internal.directquery.IExternalDatabaseApiFactory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The external-database API factories of the program, by key. */
public final class ExternalDatabaseApiFactoryRegistry {

  private static final Map<String, IExternalDatabaseApiFactory> FACTORIES =
      new ConcurrentHashMap<>();

  private ExternalDatabaseApiFactoryRegistry() {}

  public static boolean containsKey(String key) {
    return FACTORIES.containsKey(key);
  }

  public static void registerApiFactory(String key, IExternalDatabaseApiFactory factory) {
    // put replaces any factory already under the key, so callers that must keep the first one
    // check containsKey before calling. A null key or factory throws NullPointerException, because
    // ConcurrentHashMap rejects nulls.
    FACTORIES.put(key, factory);
  }

  /** @throws IllegalArgumentException if no factory is registered under the key */
  public static IExternalDatabaseApiFactory getApiFactory(String key) {
    final IExternalDatabaseApiFactory factory = FACTORIES.get(key);
    if (factory == null) {
      throw new IllegalArgumentException(
          "No external database API is registered under " + key + ". Registered: " + FACTORIES.keySet());
    }
    return factory;
  }
}
