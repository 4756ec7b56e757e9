package com.ixdaro.tech.core.api.filtering.impl;

import com.ixdaro.tech.core.api.filtering.ICondition;

/**
 * Base of the conditions that name their type.
 *
 */
public abstract class ACondition implements ICondition {

	private static final long serialVersionUID = 1L;

	protected ACondition() {
	}

	/**
	 * @return the type of the condition, printed by toString
	 */
	public abstract String getType();
}
