package com.ixdaro.tech.core.api.exceptions;

/** Base of the checked exceptions of IxdaRo. */
public class IxdaRoException extends Exception {

	private static final long serialVersionUID = 1L;

	public IxdaRoException(final String message) {
		super(message);
	}

	public IxdaRoException(final String message, final Throwable cause) {
		super(message, cause);
	}
}
