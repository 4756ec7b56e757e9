package com.ixdaro.tech.core.api.filtering.impl;

import com.ixdaro.tech.core.api.exceptions.IxdaRoException;
import com.ixdaro.tech.core.api.filtering.IAccessor;
import com.ixdaro.tech.core.api.filtering.ICondition;
import com.ixdaro.tech.core.api.filtering.ISubCondition;
import com.ixdaro.tech.core.internal.log.MessagesComposer;

import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Sub-condition that needs to be applied on a value accessible from the input object.
 *
 */
public final class SubCondition implements ISubCondition {

	/**
	 * Serializable id
	 */
	private static final long serialVersionUID = -7449376206760460964L;

	private final IAccessor accessor;

	private final ICondition condition;

	/** {@link Logger} of this class. */
	static final Logger logger = MessagesComposer.getLogger(SubCondition.class);

	/**
	 * Constructor.
	 *
	 * @param accessor  the accessor that will get the input value from the object the condition is
	 *                  evaluated on.
	 * @param condition the sub-condition to apply on the input value
	 */
	public SubCondition(final IAccessor accessor, final ICondition condition) {
		this.accessor = accessor;
		this.condition = condition;
	}

	/**
	 * This constructor assumes that the accessor parameter indicates a field of the object to be
	 * processed.
	 *
	 * @param accessorName name of the field to be accessed
	 * @param condition    sub-condition to be evaluated
	 */
	public SubCondition(final String accessorName, final ICondition condition) {
		// This path always builds an accessor, so the condition is never applied to the whole
		// object.
		this(new SingleAccessor(accessorName), condition);
	}

	@Override
	public boolean evaluate(final Object toBeProcessed) {

		// The accessor will get the right value to pass to the condition
		final Object value;
		// A null accessor means the condition is applied to the input object itself.
		if (this.accessor != null) {
			try {
				// Only IxdaRoException is caught. Other runtime exceptions from the accessor
				// reach the caller.
				value = this.accessor.getValue(toBeProcessed);

			} catch (final IxdaRoException ave) {
				// Will happen when the asked value is not accessible
				logger.log(
						Level.SEVERE,
						"An error occurred when applying the accessor {0} to the input object {1}.",
						new Object[]{this.accessor, toBeProcessed});
				// An unreachable value counts as not matching, so a NOT wrapped around this
				// condition gives true.
				return false;
			}
		} else {
			// Accessor is not defined -> will have to evaluate the condition on the object itself
			value = toBeProcessed;
		}

		// The condition is not null-checked by the constructors and must be set.
		return this.condition.evaluate(value);
	}

	@Override
	public IAccessor getAccessor() {
		return this.accessor;
	}

	@Override
	public ICondition getCondition() {
		return this.condition;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// The accessor may be null, hence Objects.hashCode. The condition is assumed non-null here
		// and in equals.
		result = prime * result + Objects.hashCode(this.accessor);
		result = prime * result + this.condition.hashCode();
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// The class is final, so comparing classes accepts exactly the same objects as instanceof
		// would.
		if (getClass() != obj.getClass()) {
			return false;
		}
		final SubCondition other = (SubCondition) obj;

		return Objects.equals(this.accessor, other.accessor) && this.condition.equals(other.condition);
	}

	@Override
	public String toString() {
		// Prints, for example, "Sub{acc, cond}", or "Sub{null, cond}" when there is no accessor.
		return "Sub{" + this.accessor + ", " + this.condition + "}";
	}
}
