package com.ixdaro.tech.core.internal.registry.impl;

import com.ixdaro.tech.core.api.exceptions.IxdaRoRuntimeException;
import com.ixdaro.tech.core.api.registry.IPlugin;
import com.ixdaro.tech.core.api.registry.IPluginValue;

import jakarta.annotation.Nullable;

import java.lang.reflect.Constructor;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A plugin whose values can also be asked for with a pattern, by a key {type[.pattern]}: the value
 * registered for the type is created again with the pattern, through the public constructor of its
 * class that takes one String, and kept for the next calls. A vector key {base[delimiter]size}
 * (delimiter and size optional) is a variant of the type {base[]}, whose pattern is
 * {[delimiter]size}; it is read first when that type is registered, as the delimiter may be a dot.
 */
public class VariableExtendedPlugin<T extends IPluginValue> implements IPlugin<T> {

  private static final char PATTERN_SEPARATOR = '.';
  private static final Pattern VECTOR_KEY = Pattern.compile("(.+)(\\[.?\\]\\d*)");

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
   */
  public void add(T value) {
    values.putIfAbsent(value.key(), value);
  }

  @Override
  @Nullable
  public T valueOf(String key) {
    final T value = values.get(key);
    if (value != null) {
      return value;
    }
    final Matcher vector = VECTOR_KEY.matcher(key);
    if (vector.matches() && values.containsKey(vector.group(1) + "[]")) {
      return variant(key, vector.group(1) + "[]", vector.group(2));
    }
    final int separator = key.indexOf(PATTERN_SEPARATOR);
    return separator < 0 ? null : variant(key, key.substring(0, separator), key.substring(separator + 1));
  }

  @Override
  public Collection<T> values() {
    return values.values();
  }

  @Nullable
  private T variant(String key, String type, String pattern) {
    final T value = values.get(type);
    if (value == null) {
      return null;
    }
    final Constructor<?> constructor;
    try {
      constructor = value.getClass().getConstructor(String.class);
    } catch (NoSuchMethodException e) {
      return null;
    }
    return variants.computeIfAbsent(key, k -> create(constructor, pattern));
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
