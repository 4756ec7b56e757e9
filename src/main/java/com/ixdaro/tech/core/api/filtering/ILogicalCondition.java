package com.ixdaro.tech.core.api.filtering;

/** A condition combining sub-conditions. */
public interface ILogicalCondition extends ICondition {

  /** @return the sub-conditions */
  ICondition[] getConditions();
}
