package com.ixdaro.database.commons.internal.query;

import java.time.Duration;

/** Limits of the queries sent to external databases. */
public final class DatabaseQueryUtil {

	/** Longest timeout a query sent to an external database may be given. */
	public static final Duration DEFAULT_EXTERNAL_DATABASE_QUERY_TIMEOUT_LIMIT = Duration.ofDays(1);

	private DatabaseQueryUtil() {}
}
