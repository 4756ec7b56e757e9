package com.ixdaro.tech.core.api.properties;

import jakarta.annotation.Nullable;

/**
 * Reads the value of a property from a source, by the property's key.
 */
@FunctionalInterface
public interface IIxdaRoPropertyResolver {

  /**
   * @return the value of the property, or null when it is unset
   */
  @Nullable
  Object fetch(IIxdaRoProperty property);
}
