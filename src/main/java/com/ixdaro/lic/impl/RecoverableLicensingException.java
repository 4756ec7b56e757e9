package com.ixdaro.lic.impl;

/**
 * Class for exceptions that are recoverable errors in the context of
 * licensing
 * 
 */
class RecoverableLicensingException extends Exception {

	/**
	 * Serial version ID
	 */
	private static final long serialVersionUID = 1385585591011658954L;

	/**
	 * Constructor with a message
	 * 
	 * @param message
	 */
	RecoverableLicensingException(final String message) {
		// Checked exception: callers must catch or declare it. It carries only a message and no
		// cause.
		super(message);
	}

}
