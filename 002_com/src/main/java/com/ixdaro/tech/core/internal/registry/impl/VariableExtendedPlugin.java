package com.ixdaro.tech.core.internal.registry.impl;

import com.ixdaro.tech.core.api.exceptions.IxdaRoRuntimeException;
import com.ixdaro.tech.core.api.registry.IPlugin;
import com.ixdaro.tech.core.api.registry.IPluginValue;

import jakarta.annotation.Nullable;

import java.lang.reflect.Constructor;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A plugin whose values can also be asked for with a pattern, by a key {type[.pattern]}: the value
 * registered for the type is created again with the pattern, through the public constructor of its
 * class that takes one String, and kept for the next calls.
 */
public class VariableExtendedPlugin<T extends IPluginValue> implements IPlugin<T> {

  private static final char PATTERN_SEPARATOR = '.';

  private final Map<String, T> values = new ConcurrentHashMap<>();
  private final Map<String, T> variants = new ConcurrentHashMap<>();

  /**
   * @return the key of the type with the pattern, or the type's key when there is no pattern
   */
  public static String createVariablePluginKey(String type, @Nullable String pattern) {
    return pattern == null ? type : type + PATTERN_SEPARATOR + pattern;
  }

  /**
   * Adds the value under its key, unless a value holds the key already.
   *
   * @return true if the value was added
   */
  public boolean add(T value) {
    return values.putIfAbsent(value.key(), value) == null;
  }

  @Override
  @Nullable
  public T valueOf(String key) {
    final T value = values.get(key);
    if (value != null) {
      return value;
    }
    final int separator = key.indexOf(PATTERN_SEPARATOR);
    if (separator < 0) {
      return null;
    }
    final T type = values.get(key.substring(0, separator));
    final Constructor<?> constructor = type == null ? null : patternConstructor(type);
    if (constructor == null) {
      return null;
    }
    return variants.computeIfAbsent(key, k -> create(constructor, k.substring(separator + 1)));
  }

  @Override
  public Collection<T> values() {
    return values.values();
  }

  @Nullable
  private static Constructor<?> patternConstructor(IPluginValue type) {
    try {
      return type.getClass().getConstructor(String.class);
    } catch (NoSuchMethodException e) {
      return null;
    }
  }

  @SuppressWarnings("unchecked")
  private T create(Constructor<?> constructor, String pattern) {
    try {
      return (T) constructor.newInstance(pattern);
    } catch (ReflectiveOperationException e) {
      throw new IxdaRoRuntimeException("Could not create the plugin value "
          + constructor.getDeclaringClass().getName() + " with the pattern " + pattern, e);
    }
  }
}
