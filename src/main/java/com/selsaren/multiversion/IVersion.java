package com.selsaren.multiversion;

/**
 * A version of a multi-version object, taken at one epoch.
 */
public interface IVersion {

	/**
	 * @return the epoch of this version
	 */
	IEpoch getEpoch();

	/**
	 * @return the id of the epoch of this version
	 */
	default long getEpochId() {
		return getEpoch().getId();
	}
}
