package com.selsaren.multiversion;

/**
 * Description of a branch of versions.
 */
public interface IBranchInfo {

	/** @return the name of the branch */
	String getName();
}
