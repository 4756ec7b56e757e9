package com.ixdaro.database.commons.internal.query;

import com.ixdaro.database.api.query.GetByKeyQuery;
import com.ixdaro.database.api.schema.DatabaseId;
import com.ixdaro.database.commons.api.settings.IDirectQueryBaseSettings;
import com.ixdaro.database.commons.internal.settings.DirectQueryBaseSettings;
import com.ixdaro.tech.core.api.exceptions.IxdaRoRuntimeException;
import com.selsaren.store.Types;
import com.selsaren.store.record.IKeyRecordFormat;

import gnu.trove.list.TIntList;

import jakarta.annotation.Nullable;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Utility class with public {@code static} methods to verify query parameters.
 */
public class QueryUtil {

	private QueryUtil() {}

	/**
	 * Check if the query tags mark an aggregate provider feeding query.
	 *
	 * @param queryTags the tags to check
	 *
	 * @return {@code true} if the tags are from a feeding query, {@code false} otherwise
	 */
	public static boolean isFeeding(@Nullable final Map<String, String> queryTags) {
		if (queryTags == null) {
			return false;
		}
		// A null tag map or a missing "category" tag both count as not feeding.
		String category = queryTags.get("category");
		return category != null && category.equals("aggregate_provider_feeding");
	}

	/**
	 * Verifies that the key size is the same as the expected key fields.
	 *
	 * @param actualSize the key size.
	 * @param expectedSize the expected size
	 *
	 * @throws IllegalArgumentException if sizes do not match
	 */
	public static void ensureKeySize(final int actualSize, final int expectedSize) {
		if (actualSize != expectedSize) {
			throw new IllegalArgumentException(
					"The size of key provided to the query does not match the number of key fields in the queried table. Expected "
							+ expectedSize + ", was " + actualSize);
		}
	}

	/**
	 * Verifies that the result set of a get-by-key query has no more than one result.
	 *
	 * @param hasNext boolean indicating if the result set contains at least a second result
	 *
	 * @throws IxdaRoRuntimeException If the result set contains at least two values
	 */
	public static void ensureGetByKeyQueryHasNoMoreResult(final boolean hasNext) {
		if (hasNext) {
			throw new IxdaRoRuntimeException("Get-by-key query has more than 1 result");
		}
	}

	/**
	 * Verifies that the key (value + type) matches what's expected in the format.
	 *
	 * @param key the key
	 * @param keyIdx the key indexes
	 * @param keyRecordFormat the key format
	 *
	 */
	public static void ensureKeyFormat(final Object[] key, final TIntList keyIdx, final IKeyRecordFormat keyRecordFormat) {
		// The size check always runs; the per-field type check runs only with assertions enabled.
		ensureKeySize(key.length, keyIdx.size());
		// Only run in assertions
		assert ensureKeyType(key, keyIdx, keyRecordFormat);
	}

	@SuppressWarnings("SameReturnValue")
	private static boolean ensureKeyType(final Object[] key, final TIntList keyIdx, final IKeyRecordFormat keyRecordFormat) {
		for(int i = 0; i < keyIdx.size(); i++) {
			// key[i] is checked against the format field at keyIdx.get(i), so key values must
			// follow keyIdx order.
			Object fieldValue = key[i];
            final int fieldPos = keyIdx.get(i);
            final int expectedType = keyRecordFormat.getType(fieldPos);
            Types.validateValueType(
                "Failed to compute query: field " + keyRecordFormat.getFieldName(fieldPos),
					"key[" + i + "]",
					fieldValue,
                expectedType);
		}

		return true;
	}

	/**
	 * Perform a required action given specified {@link GetByKeyQuery} depending on the {@link
	 * IDirectQueryBaseSettings.GetByKeyBehavior}. Nothing is done if get-by-key queries are allowed.
	 *
	 * @see GetByKeyQuery
	 */
	public static void behaviorOnGetByKeyQuery(
			Logger logger,
			DatabaseId databaseId,
			GetByKeyQuery query,
			IDirectQueryBaseSettings.GetByKeyBehavior behavior) {
		// behavior must not be null. With ALLOW, the query message is never built.
		if (behavior.equals(IDirectQueryBaseSettings.GetByKeyBehavior.ALLOW)) {
			return;
		}

		final String queryPerformedMessage =
				"A Get-by-key query is being performed on an external database."
						+ "\n\tQuery: "
						+ query
						+ "\n\tDatabase: "
						+ databaseId;
		switch (behavior) {
		case WARN:
			logger.log(Level.WARNING, queryPerformedMessage);
			break;
		// FORBIDDEN always throws, so the query is stopped before it reaches the external
		// database.
		case FORBIDDEN:
			throw new IxdaRoRuntimeException(
					queryPerformedMessage
							+ "\n\tGet-by-key queries are not allowed through DirectQuery. See "
							+ DirectQueryBaseSettings.class.getSimpleName()
							+ "#"
							+ IDirectQueryBaseSettings.GetByKeyBehavior.class.getSimpleName()
							+ " for more details");
		// Any variant other than ALLOW, WARN or FORBIDDEN is rejected.
		default:
			throw new IxdaRoRuntimeException("Illegal enum variant " + behavior);
		}
	}
}
