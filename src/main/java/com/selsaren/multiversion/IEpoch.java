package com.selsaren.multiversion;

/**
 * An epoch: one point in the history of a branch.
 */
public interface IEpoch {

	/** The name of the main branch. */
	String MASTER_BRANCH_NAME = "master";

	/**
	 * @return the name of the branch this epoch belongs to
	 */
	String getBranch();

	/**
	 * @return the id of this epoch, growing with time
	 */
	long getId();
}
