package com.ixdaro.database.commons.internal.settings;

import com.ixdaro.database.commons.api.settings.IDirectQueryEmulatedVectorSettings;

/** Settings of the emulated vectors. */
public record DirectQueryEmulatedVectorSettings(
		boolean useAutoVectorizer,
		String autoVectorizerDelimiter,
		int minThresholdForAutoVectorizer) implements IDirectQueryEmulatedVectorSettings {

	/** Creates the settings from the legacy JVM properties, with defaults where they are absent. */
	public static DirectQueryEmulatedVectorSettings createSettingsFromLegacy() {
		return new DirectQueryEmulatedVectorSettings(
				Boolean.getBoolean("ixdaro.directquery.enableAutoVectorizer"),
				System.getProperty("ixdaro.directquery.autoVectorizerDelimiter", ""),
				Integer.getInteger("ixdaro.directquery.autoVectorizerThreshold", DEFAULT_MIN_THRESHOLD_FOR_AUTO_VECTORIZER));
	}
}
