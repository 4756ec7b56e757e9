package com.ixdaro.database.mssql.internal.settings;

import com.ixdaro.database.commons.api.settings.IDirectQueryBaseSettings;
import com.ixdaro.database.commons.api.settings.IDirectQueryEmulatedVectorSettings;
import com.ixdaro.database.mssql.api.MsSqlDirectQuerySettings;

import jakarta.annotation.Nullable;

/** Tool class to provide public static utility methods for settings. */
public class SettingsUtil {

	private SettingsUtil() {}

	/**
	 * Update a {@link MsSqlDirectQuerySettings} with the specified {@link
	 * IDirectQueryBaseSettings} and {@link IDirectQueryEmulatedVectorSettings}.
	 *
	 * @param currentSettings The current {@link MsSqlDirectQuerySettings}.
	 * @param newBaseSettings The new {@link IDirectQueryBaseSettings} to apply.
	 * @param newEmulatedVectorSettings The new {@link IDirectQueryEmulatedVectorSettings} to apply.
	 * @return The updated settings.
	 */
	public static MsSqlDirectQuerySettings updateSettings(
			final MsSqlDirectQuerySettings currentSettings,
			final IDirectQueryBaseSettings newBaseSettings,
			@Nullable final IDirectQueryEmulatedVectorSettings newEmulatedVectorSettings) {
		// Starts from a copy of the current settings, so every field not set below keeps its
		// current value. Only the timeout, the sub-query limit and the get-by-key behavior come
		// from the base settings.
		final MsSqlDirectQuerySettings.MsSqlDirectQuerySettingsBuilder builder =
				currentSettings
						.toBuilder()
						.externalDatabaseQueryTimeout(newBaseSettings.externalDatabaseQueryTimeout())
						.maxSubQueriesAllowedInMultiStepsQuery(
								newBaseSettings.maxSubQueriesAllowedInMultiStepsQuery())
						.getByKeyBehavior(newBaseSettings.getByKeyBehavior());
		// A null vector settings argument leaves the three auto-vectorizer fields as they are in
		// the current settings rather than resetting them.
		if (newEmulatedVectorSettings != null) {
			builder
					.useAutoVectorizer(newEmulatedVectorSettings.useAutoVectorizer())
					.autoVectorizerDelimiter(newEmulatedVectorSettings.autoVectorizerDelimiter())
					.minThresholdForAutoVectorizer(
							newEmulatedVectorSettings.minThresholdForAutoVectorizer());
		}
		return builder.build();
	}
}
