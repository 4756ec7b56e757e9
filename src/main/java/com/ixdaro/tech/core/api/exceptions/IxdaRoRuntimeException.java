/*
 * Unchecked counterpart of IxdaRoException, adding a cause-only constructor.
 */
package com.ixdaro.tech.core.api.exceptions;

/** Base of the unchecked exceptions of IxdaRo. */
public class IxdaRoRuntimeException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public IxdaRoRuntimeException(final String message) {
		super(message);
	}

	public IxdaRoRuntimeException(final String message, final Throwable cause) {
		super(message, cause);
	}

	/**
	 * The message becomes the cause's toString.
	 */
	public IxdaRoRuntimeException(final Throwable cause) {
		super(cause);
	}
}
