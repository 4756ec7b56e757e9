package com.ixdaro.tech.core.api.filtering;

/** A condition that compares the value to a matching parameter. */
public interface IMatchingCondition extends ICondition {

  /** @return the value to match */
  Object getMatchingParameter();
}
