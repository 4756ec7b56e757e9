package com.ixdaro.tech.core.api.exceptions;

/** Exception thrown when an object cannot be serialized or deserialized. */
public class SerializerException extends IxdaRoException {

	private static final long serialVersionUID = 1L;

	public SerializerException(final String message) {
		super(message);
	}

	public SerializerException(final String message, final Throwable cause) {
		super(message, cause);
	}
}
