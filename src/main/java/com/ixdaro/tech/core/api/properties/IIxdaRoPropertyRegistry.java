package com.ixdaro.tech.core.api.properties;

/**
 * Holds the values of the properties. The required getters throw IllegalStateException when the
 * property is unset.
 */
public interface IIxdaRoPropertyRegistry {

  void set(IIxdaRoProperty prop, Object value);

  void clear(IIxdaRoProperty prop);

  String getString(IIxdaRoProperty prop, String defaultValue);

  String getRequiredString(IIxdaRoProperty prop);

  boolean getBoolean(IIxdaRoProperty prop, boolean defaultValue);

  boolean getRequiredBoolean(IIxdaRoProperty prop);

  int getInteger(IIxdaRoProperty prop, int defaultValue);

  int getRequiredInteger(IIxdaRoProperty prop);

  double getDouble(IIxdaRoProperty prop, double defaultValue);

  double getRequiredDouble(IIxdaRoProperty prop);

  long getLong(IIxdaRoProperty prop, long defaultValue);

  long getRequiredLong(IIxdaRoProperty prop);
}
