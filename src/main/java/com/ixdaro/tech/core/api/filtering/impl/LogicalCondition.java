package com.ixdaro.tech.core.api.filtering.impl;

import com.ixdaro.tech.core.api.filtering.ICondition;
import com.ixdaro.tech.core.api.filtering.ILogicalCondition;

import java.util.Arrays;
import java.util.Collection;

import lombok.Data;

/**
 * Condition combining an array of sub-conditions.
 *
 */
@Data
public abstract class LogicalCondition extends ACondition implements ILogicalCondition {

	/**
	 * Serializable id
	 */
	private static final long serialVersionUID = -5646540103568929355L;

	/**
	 * Default constructor.
	 */
	protected LogicalCondition() {
		// Nothing to do: for serialization purpose
	}

	/**
	 * Constructor.
	 *
	 * @param conditions Array of conditions (either non null or null)
	 */
	protected LogicalCondition(final ICondition[] conditions) {
		// Goes through the setter rather than the field, so an overriding setter such as NOT's
		// checks its rule at construction too.
		this.setConditions(conditions);
	}

	/**
	 * Constructor that sets the conditions from a collection.
	 *
	 * @param conditions List of conditions.
	 */
	protected LogicalCondition(final Collection<? extends ICondition> conditions) {
		// toArray fills a fresh array, so later changes to the collection do not reach this
		// condition. A null collection throws here.
		this(conditions.toArray(new ICondition[0]));
	}

	/** List of filtering conditions for the sub-query. */
	protected ICondition[] conditions;

	/** Used by the equals of @Data: only conditions of the same class, hence type, are equal. */
	protected boolean canEqual(final Object other) {
		return other != null && other.getClass() == this.getClass();
	}

	/**
	 * @return the type of the condition followed by its sub-conditions
	 */
	@Override
	public String toString() {
		// Prints, for example, "AND - [c1, c2]". A null array prints as "null".
		return this.getType() + " - " + Arrays.toString(this.conditions);
	}
}
