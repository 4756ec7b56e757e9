package com.ixdaro.tech.core.api.exceptions;

/** Exception thrown when an issue occurs due to incorrect configuration of IxdaRo. */
public final class ConfigurationException extends IxdaRoRuntimeException {

	/**
	 * The recommendation given to the user on how to fix the error.
	 */
	protected final String recommendedAction;

	/**
	 * Serializable id
	 */
	private static final long serialVersionUID = 5529868761165466027L;

	/**
	 * Build an exception.
	 *
	 * @param message the message of the exception.
	 * @param recommendedAction recommendation on how to fix it.
	 */
	public ConfigurationException(final String message, final String recommendedAction) {
		// Delegates with no cause.
		this(message, recommendedAction, null);
	}

	/**
	 * Build an exception from a cause
	 *
	 * @param message the message of the exception.
	 * @param recommendedAction recommendation on how to fix it.
	 * @param cause the cause of the exception
	 */
	public ConfigurationException(final String message, final String recommendedAction, final Throwable cause) {
		// getMessage carries both parts. For example, "Port missing." and "Set the port." give
		// "Port missing. Recommended action: Set the port." A null recommendation shows as the
		// text "null".
		super(message + " Recommended action: " + recommendedAction, cause);
		this.recommendedAction = recommendedAction;
	}

	/**
	 * Return the recommended action to correct the error.
	 *
	 * @return the recommended action
	 */
	public String getRecommendedAction() {
		return this.recommendedAction;
	}
}
