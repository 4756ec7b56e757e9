package com.ixdaro.database.commons.api.settings;

/** Settings of the vectors emulated over external databases that have no array type. */
public interface IDirectQueryEmulatedVectorSettings {

	/** Least number of values of an emulated vector when none is given. */
	int DEFAULT_MIN_THRESHOLD_FOR_AUTO_VECTORIZER = 50;

	boolean useAutoVectorizer();

	String autoVectorizerDelimiter();

	int minThresholdForAutoVectorizer();
}
