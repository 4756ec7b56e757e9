package com.ixdaro.tech.core.api.filtering.impl;

import com.ixdaro.tech.core.api.filtering.IMatchingCondition;
import com.ixdaro.tech.core.internal.log.MessagesComposer;

import java.util.Objects;
import java.util.logging.Logger;

/**
 * A condition for which the decision whether the value of an object satisfies the condition does
 * not depend on the object itself but only on a matching parameter.
 *
 */
public abstract class MatchingCondition extends ACondition implements IMatchingCondition {

	/**
	 * Serializable ID
	 */
	private static final long serialVersionUID = -1943241690900538670L;

	/** {@link Logger} of this class. */
	static final Logger logger = MessagesComposer.getLogger(MatchingCondition.class);

	/**
	 * Value the field must match.
	 */
	protected Object matchingParameter;

	/** Last computed hashcode of {@link #matchingParameter}.  */
	private int matchingParameterHash;

	/** Indicates whether {@link #matchingParameterHash} is valid. */
	private boolean matchingParameterHashIsValid = false;

	/**
	 * Empty constructor for serialization.
	 */
	protected MatchingCondition() {
		// Nothing to do: for serialization purpose
	}

	/**
	 * Constructor.
	 *
	 * @param iMatchingParameter the value to be matched by the condition
	 */
	protected MatchingCondition(final Object iMatchingParameter) {
		super();
		// Goes through the setter so the cached hash starts out invalid.
		this.setMatchingParameter(iMatchingParameter);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object getMatchingParameter() {
		return this.matchingParameter;
	}

	/**
	 * <p>
	 * <b>In case of sub-classes:</b> do not forget to update {@link #matchingParameterHashIsValid}
	 * when changing the value of the parameter.
	 * </p>
	 *
	 * @param iMatchingParameter value of the condition.
	 */
	public void setMatchingParameter(final Object iMatchingParameter) {
		this.matchingParameter = iMatchingParameter;
		// the hash has to be recomputed
		this.matchingParameterHashIsValid = false;
	}

	/**
	 * Hashes the same two parts that equals compares, so equal conditions get equal hashes. With a
	 * null parameter the result is 31 * (31 + typeHash).
	 */
	@Override
	public int hashCode() {
		final int prime = 31;

		int result = 1;

		result = prime * result + getType().hashCode();
		result = prime * result + getMatchingParameterHashCode();

		return result;
	}

	/**
	 * @return the value of the field {@link #matchingParameter} hash code, or then updates it, if it
	 * is not already valid.
	 */
	private int getMatchingParameterHashCode() {
		// The cache is reset only by setMatchingParameter. If the parameter object is changed in
		// place, a stale hash is returned.
		if (!this.matchingParameterHashIsValid) {
			// A null parameter hashes to 0, which matches Objects.equals treating two nulls as
			// equal.
			this.matchingParameterHash =
					this.matchingParameter == null ? 0 : this.matchingParameter.hashCode();
			this.matchingParameterHashIsValid = true;
		}
		return this.matchingParameterHash;
	}

	@Override
	public boolean equals(final Object o) {
		if (null == o) {
			return false;
		} else if (this == o) {
			return true;
		} else if (o instanceof MatchingCondition) {
			// Conditions are equal when their types and matching parameters are equal
			final MatchingCondition otherMC = (MatchingCondition) o;

			// instanceof lets different subclasses compare equal when they report the same type
			// and parameter. getType must not return null.
			return getType().equals(otherMC.getType())
					&& Objects.equals(matchingParameter, otherMC.matchingParameter);
		}
		return false;
	}

	/**
	 * @return the type of the condition followed by its matching parameter
	 */
	@Override
	public String toString() {
		return this.getType() + " - " + this.matchingParameter;
	}
}
