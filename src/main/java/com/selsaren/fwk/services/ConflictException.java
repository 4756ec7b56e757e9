package com.selsaren.fwk.services;

/**
 * Thrown when two definitions that must agree conflict.
 */
public class ConflictException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public ConflictException(final String message) {
		super(message);
	}
}
