package com.ixdaro.mvcc.internal.structure;

import com.selsaren.multiversion.IEpoch;

/**
 * Maps an epoch to the epoch that replaces it when a tree of versions is rewritten.
 */
@FunctionalInterface
public interface IEpochMapper {

	/**
	 * @param epoch the current epoch
	 * @return the epoch replacing it
	 */
	IEpoch getRewrittenEpoch(IEpoch epoch);
}
