package com.ixdaro.tech.core.internal.util;

import java.util.HashMap;
import java.util.Map;

/** Array helpers. */
public final class ArrayUtil {

  private ArrayUtil() {}

  /**
   * @param keyValues keys at even indexes, each followed by its value
   * @return a mutable map of the keys to their values
   */
  @SafeVarargs
  public static <T> Map<T, T> mutableMap(final T... keyValues) {
    if (keyValues.length % 2 != 0) {
      throw new IllegalArgumentException("Keys and values must come in pairs");
    }
    final Map<T, T> map = new HashMap<>();
    for (int i = 0; i < keyValues.length; i += 2) {
      map.put(keyValues[i], keyValues[i + 1]);
    }
    return map;
  }
}
