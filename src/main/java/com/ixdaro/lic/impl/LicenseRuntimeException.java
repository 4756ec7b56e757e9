package com.ixdaro.lic.impl;

/**
 * A failure of the licensing agent.
 */
public class LicenseRuntimeException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public LicenseRuntimeException(final Throwable cause) {
		super(cause);
	}
}
