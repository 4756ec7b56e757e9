package com.ixdaro.lic.impl;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Logs the licensing messages; the licence information is logged once until it is re-armed.
 */
public class LicensingLogger {

	private static final Logger LOGGER = Logger.getLogger(LicensingLogger.class.getPackageName());

	private final AtomicBoolean logged = new AtomicBoolean();

	public static void log(final Level level, final String message) {
		LOGGER.log(level, message);
	}

	/**
	 * Logs the message unless a message was logged through this method since the last re-arming.
	 */
	public void logOnce(final Level level, final String message) {
		if (this.logged.compareAndSet(false, true)) {
			log(level, message);
		}
	}

	public void resetAndLogOnceAtNextCall() {
		this.logged.set(false);
	}
}
