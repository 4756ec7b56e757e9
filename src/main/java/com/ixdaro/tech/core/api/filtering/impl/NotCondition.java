package com.ixdaro.tech.core.api.filtering.impl;

import com.ixdaro.tech.core.api.exceptions.IxdaRoRuntimeException;
import com.ixdaro.tech.core.api.filtering.ICondition;

import java.util.Collection;

/**
 * Compound condition that is the inverse of another condition.
 *
 */
public final class NotCondition extends LogicalCondition {

  /** Serial version UID. */
  private static final long serialVersionUID = 3745546845816974162L;

  /**
   * Default constructor.
   */
  public NotCondition() {
    // Nothing to do: for serialization purpose
  }

  /**
   * Constructor.
   *
   * @param condition The condition to invert.
   */
  public NotCondition(final ICondition condition) {
    this(new ICondition[] {condition});
  }

  /**
   * Constructor.
   *
   * @param conds Array that should contain exactly 1 condition.
   */
  public NotCondition(final ICondition[] conds) {
    super(conds);
    // The overridden setter has already run this check from inside super(...). This call repeats
    // it.
    this.checkSingleCondition();
  }

  /**
   * Constructor.
   *
   * @param conds list that should contain exactly 1 condition.
   */
  public NotCondition(final Collection<? extends ICondition> conds) {
    super(conds);
    this.checkSingleCondition();
  }

  @Override
  public void setConditions(ICondition[] conditions) {
    super.setConditions(conditions);
    // Keeps the one-element rule for every later replacement too, not only at construction.
    this.checkSingleCondition();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean evaluate(final Object value) {
    // Relies on the single-element rule. An instance made with the default constructor has no
    // array yet and fails here.
    return !this.conditions[0].evaluate(value);
  }

  /** Throws if the condition does not hold exactly one sub-condition. */
  protected void checkSingleCondition() {
    // A null array throws NullPointerException here, not this exception.
    if (this.conditions.length != 1) {
      throw new IxdaRoRuntimeException(
          "A NOT condition must contain exactly one sub-condition.");
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getType() {
    return "NOT";
  }
}
