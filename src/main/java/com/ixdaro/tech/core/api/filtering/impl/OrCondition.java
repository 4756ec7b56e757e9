package com.ixdaro.tech.core.api.filtering.impl;

import com.ixdaro.tech.core.api.filtering.ICondition;

import java.util.Collection;

/**
 * Compound condition that is true if at least one of its sub-conditions is true.
 *
 */
public final class OrCondition extends LogicalCondition {
	/**
	 * Serializable id
	 */
	private static final long serialVersionUID = 8150288022400660174L;

	/**
	 * Constructor.
	 *
	 * @param conds Array of conditions
	 */
	public OrCondition(final ICondition[] conds) {
		super(conds);
	}

	/**
	 * Constructor.
	 *
	 * @param conds list of conditions
	 */
	public OrCondition(final Collection<? extends ICondition> conds) {
		super(conds);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean evaluate(final Object o) {
		// Stops at the first true sub-condition. An empty array gives false, the opposite of AND's
		// result.
		for (int i = 0; i < this.conditions.length; i++) {
			if (this.conditions[i].evaluate(o)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getType() {
		return "OR";
	}
}
