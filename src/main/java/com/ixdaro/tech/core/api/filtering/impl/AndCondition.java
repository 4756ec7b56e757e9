package com.ixdaro.tech.core.api.filtering.impl;

import com.ixdaro.tech.core.api.filtering.ICondition;

import java.util.Collection;

/**
 * Compound condition that is true only if all its sub-conditions are true.
 *
 */
public final class AndCondition extends LogicalCondition {

	/**
	 * Default Constructor.
	 */
	public AndCondition() {
		// Nothing to do: for serialization purpose
	}

	/**
	 * Constructor.
	 *
	 * @param conds Array of conditions for which the And is true only if all are evaluated to true.
	 */
	public AndCondition(final ICondition[] conds) {
		super(conds);
	}

	/**
	 * Constructor.
	 *
	 * @param conds list of conditions for which the And is true only if all are evaluated to true.
	 */
	public AndCondition(final Collection<? extends ICondition> conds) {
		super(conds);
	}

	/**
	 * Serializable id
	 */
	private static final long serialVersionUID = 8899011504036213748L;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean evaluate(final Object o) {
		// Stops at the first false sub-condition, so later ones are never evaluated. An empty
		// array gives true. The array must be set, because the default constructor leaves it null.
		for (int i = 0; i < this.conditions.length; i++) {
			if (!this.conditions[i].evaluate(o)) {
				// One condition is false -> return false
				return false;
			}
		}
		// All are true, return true
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getType() {
		// This string is the prefix printed by toString.
		return "AND";
	}
}
