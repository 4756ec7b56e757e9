package com.ixdaro.tech.core.api.exceptions;

/**
 * Custom exception for parsing issues.
 * This exception is designed to be caught by IxdaRo internal code. When encountered, it signals
 * that the input value must be skipped, but the load itself must continue.
 * The internal code must check that the error is caused by parsing by the presence of the
 * {@link IxdaRoParsingException.ParsingExceptionType}
 *
 */
public final class IxdaRoParsingException extends IxdaRoRuntimeException {

	/**
	 * Type of error in the parsing operation.
	 */
	protected final ParsingExceptionType type;
	/**
	 * Annotations of the exception, such as the vector size expected.
	 */
	protected final Object[] annotations;

	/**
	 * Build an exception.
	 * @param message the message of the exception.
	 * @param cause the cause of the exception.
	 * @param type Type of error in the parsing operation.
	 * @param annotations Annotations of the exception, such as the vector size expected.
	 */
	public IxdaRoParsingException(String message, Throwable cause, ParsingExceptionType type, Object... annotations) {
		// The varargs array is stored as given, not copied.
		super(message, cause);
		this.type = type;
		this.annotations = annotations;
	}

	/**
	 * Build an exception.
	 * @param message the message of the exception.
	 * @param type Type of error in the parsing operation.
	 * @param annotations Annotations of the exception, such as the vector size expected.
	 */
	public IxdaRoParsingException(String message, ParsingExceptionType type, Object... annotations) {
		super(message);
		// The type is stored without a null check, so getType can return null.
		this.type = type;
		this.annotations = annotations;
	}

	/**
	 * Build an exception.
	 * @param t the source exception, if any.
	 * @param type Type of error in the parsing operation.
	 * @param annotations Annotations of the exception, such as the vector size expected.
	 */
	public IxdaRoParsingException(Throwable t, ParsingExceptionType type, Object... annotations) {
		super(t);
		this.type = type;
		this.annotations = annotations;
	}

	/** @return the type of the exception. */
	public ParsingExceptionType getType() {
		return this.type;
	}

	/** @return the annotations of the exception. */
	public Object[] getAnnotations() {
		// This is the stored array itself, so a caller's changes to it are seen by every later
		// reader of this exception.
		return this.annotations;
	}

	/**
	 * The different types of parsing exceptions.
	 */
	public enum ParsingExceptionType {
		/** Parsing exceptions with no explicit type */
		UNDEFINED,
		/** Parsing exceptions related to date formatting */
		DATE_FORMAT,
		/** Parsing exceptions related to vector size */
		VECTOR_SIZE,
		/** Parsing exceptions related to vector format */
		VECTOR_FORMAT,
		/** Parsing exceptions related to format */
		FORMAT
	}
}
