package com.ixdaro.tech.core.api.filtering;

/** A condition applied to a value read from the evaluated object. */
public interface ISubCondition extends ICondition {

  /** @return the accessor reading the value, or null for the object itself */
  IAccessor getAccessor();

  /** @return the condition applied to the value */
  ICondition getCondition();
}
