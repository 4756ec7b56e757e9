package com.ixdaro.tech.core.api.properties;

/**
 * A property of IxdaRo, identified by its key.
 */
public interface IIxdaRoProperty {

  String getKey();
}
