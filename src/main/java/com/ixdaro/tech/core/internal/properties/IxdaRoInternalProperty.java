package com.ixdaro.tech.core.internal.properties;

import com.ixdaro.tech.core.api.exceptions.IxdaRoRuntimeException;
import com.ixdaro.tech.core.api.properties.IIxdaRoProperty;

import java.util.Arrays;

/**
 * Collection of internal properties used by IxdaRo.
 * Those properties should not be used by libraries or applications.
 * Every key must contain the word "internal".
 */
public enum IxdaRoInternalProperty implements IIxdaRoProperty {

	/**
	 * Whether data nodes skip checking the permissions of the querying user on their partition.
	 */
	MESSENGER_DATA_NODE_USER_AUTH_DISABLED("ixdaro.internal.distribution.messenger.dataNodeUserAuth.disabled"),

	/**
	 * Whether copper elements are published at build time in a deterministic order.
	 */
	PUBLISH_COPPER_ELEMENTS_AT_BUILD_TIME_IN_DETERMINISTIC_ORDER("ixdaro.internal.copper.publish.order.deterministic"),

	/**
	 * Whether measure consolidation is initialized lazily.
	 */
	ENABLE_LAZY_MEASURE_CONSOLIDATION_INIT("ixdaro.internal.copper.lazyMeasureConsolidation.enabled"),

	/**
	 * The number of threads used in JDBC source to load tables.
	 */
	JDBC_SOURCE_THREAD_NUMBER("ixdaro.internal.data.loading.jdbc.threadsNumber");

	private final String key;

	IxdaRoInternalProperty(final String value) {
		// The brackets make the dot literal. "internal" must be a whole dot-separated word, so
		// "ixdaro.internals.x" fails the check.
		final String[] words = value.split("[.]");
		if (Arrays.stream(words).noneMatch(w -> w.equals("internal"))) {
			// Throwing inside an enum constructor fails class initialisation, so the first use of
			// this enum raises ExceptionInInitializerError. For a key of "ixdaro.foo.bar", the
			// message suggests "ixdaro.internal.foo.bar".
			throw new IxdaRoRuntimeException(
					"Internal properties should contain the word 'internal', e.g. "
							+ (words[0] + ".internal." + String.join(".", Arrays.copyOfRange(words, 1, words.length)))
			);
		}
		this.key = value;
	}

	@Override
	public String getKey() {
		return key;
	}
}
