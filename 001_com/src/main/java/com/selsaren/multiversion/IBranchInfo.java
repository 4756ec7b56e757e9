package com.selsaren.multiversion;

/**
 * Description of a branch of versions.
 */
public interface IBranchInfo {

	/** @return the name of the branch */
	String getName();

	/** @return the epoch of the parent branch this branch was forked from, -1 for a root branch */
	long getForkPoint();

	/** @return the name of the parent branch, null for a root branch */
	String getParentBranch();

	/** @return the first epoch of the branch */
	long getStart();

	/** @return the last epoch of the branch */
	long getEnd();

	/** @return the head epoch of the branch */
	long getHead();
}
