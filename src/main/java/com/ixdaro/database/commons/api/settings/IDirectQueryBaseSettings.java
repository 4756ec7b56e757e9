package com.ixdaro.database.commons.api.settings;

import java.time.Duration;

/** Settings shared by every DirectQuery connection. */
public interface IDirectQueryBaseSettings {

	/** Timeout of a query sent to the external database when none is given. */
	Duration DEFAULT_EXTERNAL_DATABASE_QUERY_TIMEOUT = Duration.ofHours(1);

	/** Behavior on get-by-key queries when none is given. */
	GetByKeyBehavior DEFAULT_GET_BY_KEY_QUERY_BEHAVIOR = GetByKeyBehavior.WARN;

	Duration externalDatabaseQueryTimeout();

	int maxSubQueriesAllowedInMultiStepsQuery();

	GetByKeyBehavior getByKeyBehavior();

	/** What to do when a get-by-key query reaches the external database. */
	enum GetByKeyBehavior {
		ALLOW,
		WARN,
		FORBIDDEN
	}
}
