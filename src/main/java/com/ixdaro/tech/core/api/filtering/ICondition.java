package com.ixdaro.tech.core.api.filtering;

import java.io.Serializable;

/** A condition an object matches or not. */
@FunctionalInterface
public interface ICondition extends Serializable {

  /**
   * @param value the object to test
   * @return whether the object matches the condition
   */
  boolean evaluate(Object value);
}
