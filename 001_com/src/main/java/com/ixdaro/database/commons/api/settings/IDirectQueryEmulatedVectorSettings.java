package com.ixdaro.database.commons.api.settings;

/** Settings of the vectors emulated over external databases that have no array type. */
public interface IDirectQueryEmulatedVectorSettings {

	boolean useAutoVectorizer();

	String autoVectorizerDelimiter();

	int minThresholdForAutoVectorizer();
}
