package com.ixdaro.tech.core.api.filtering;

import com.ixdaro.tech.core.api.exceptions.IxdaRoException;

import java.io.Serializable;

/** Reads a value from an object. */
@FunctionalInterface
public interface IAccessor extends Serializable {

  /**
   * @param object the object to read
   * @return the value read
   * @throws IxdaRoException when the value cannot be read
   */
  Object getValue(Object object) throws IxdaRoException;
}
