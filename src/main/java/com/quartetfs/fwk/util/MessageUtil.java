package com.quartetfs.fwk.util;

import java.text.MessageFormat;

/**
 * Formats messages.
 */
public final class MessageUtil {

	private MessageUtil() {}

	/** @return the pattern with its {0}, {1}... placeholders replaced by the arguments */
	public static String formMessage(final String pattern, final Object... args) {
		return MessageFormat.format(pattern, args);
	}
}
