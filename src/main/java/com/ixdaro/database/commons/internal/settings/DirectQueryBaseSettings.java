package com.ixdaro.database.commons.internal.settings;

import com.ixdaro.database.commons.api.settings.IDirectQueryBaseSettings;
import com.ixdaro.database.commons.internal.query.DatabaseQueryUtil;

import java.time.Duration;

/** Base DirectQuery settings. */
public record DirectQueryBaseSettings(
		Duration externalDatabaseQueryTimeout,
		int maxSubQueriesAllowedInMultiStepsQuery,
		GetByKeyBehavior getByKeyBehavior) implements IDirectQueryBaseSettings {

	/** Maximum number of sub-queries of a multi-step query when none is given. */
	public static final int DEFAULT_MAX_SUB_QUERIES_ALLOWED_IN_MULTI_STEPS_QUERY = 500;

	/** Creates the settings from the legacy JVM properties, with defaults where they are absent. */
	public static DirectQueryBaseSettings createSettingsFromLegacy() {
		final String timeoutSeconds = System.getProperty("ixdaro.directquery.remoteQueryTimeoutLimit");
		final String behavior = System.getProperty("ixdaro.directquery.GetByKeyBehavior");
		return new DirectQueryBaseSettings(
				timeoutSeconds == null ? DEFAULT_EXTERNAL_DATABASE_QUERY_TIMEOUT : Duration.ofSeconds(Long.parseLong(timeoutSeconds)),
				Integer.getInteger("ixdaro.directquery.subQueryLimit", DEFAULT_MAX_SUB_QUERIES_ALLOWED_IN_MULTI_STEPS_QUERY),
				behavior == null ? DEFAULT_GET_BY_KEY_QUERY_BEHAVIOR : GetByKeyBehavior.valueOf(behavior));
	}

	public static class DirectQueryBaseSettingsBuilder {

		/**
		 * @throws IllegalArgumentException if the timeout is missing, not positive or longer than
		 *         {@link DatabaseQueryUtil#DEFAULT_EXTERNAL_DATABASE_QUERY_TIMEOUT_LIMIT}
		 */
		public static void validateExternalDatabaseQueryTimeout(final Duration timeout) {
			if (timeout == null || timeout.isNegative() || timeout.isZero()
					|| timeout.compareTo(DatabaseQueryUtil.DEFAULT_EXTERNAL_DATABASE_QUERY_TIMEOUT_LIMIT) > 0) {
				throw new IllegalArgumentException("Invalid external database query timeout: " + timeout
						+ ". It must be positive and at most " + DatabaseQueryUtil.DEFAULT_EXTERNAL_DATABASE_QUERY_TIMEOUT_LIMIT);
			}
		}
	}
}
