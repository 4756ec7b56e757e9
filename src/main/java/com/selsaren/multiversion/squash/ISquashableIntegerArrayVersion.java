package com.selsaren.multiversion.squash;

import com.ixdaro.mvcc.internal.structure.IVersionTreeRewriting;
import com.selsaren.index.IIntegerArray;
import com.selsaren.index.IIntegerArrayVersion;
import com.selsaren.multiversion.IEpoch;

/**
 * An integer array version that holds a base array plus a transition, and can be squashed or
 * rewritten to a new epoch.
 */
public interface ISquashableIntegerArrayVersion extends IIntegerArrayVersion, ISquashableVersion<ISquashableIntegerArrayVersion> {

	/**
	 * Returns the base version of this array, i.e. the reference array against which the transition are to be superposed.
	 *
	 * @return the base version.
	 */
	IIntegerArray getBase();

	/**
	 * Returns the transition.
	 *
	 * @return the transition.
	 */
	IIntegerArrayTransition getTransition();

	/**
	 * Squashes this versions apart from the head version. No more update should happen once this method is called.
	 */
	void squashAllAfter();


	/**
	 * Marked this instance as the oldest version: no version before this one exists anymore.
	 * In theory no version should reference the base or the transitions since they are useless.
	 * Can also happen automatically if {@link #rewrite(IEpoch, IVersionTreeRewriting.IVersionRewriteContext)} is called on the oldest version.<br>
	 * Warning: no validation is done to check if there is indeed no older version.
	 */
	void markAsOldestVersion();

	/**
	 * Narrows the return type so callers get a squashable integer version back without a cast.
	 */
	@Override
	ISquashableIntegerArrayVersion rewrite(
			IEpoch newEpoch,
			IVersionTreeRewriting.IVersionRewriteContext context
	);

}
