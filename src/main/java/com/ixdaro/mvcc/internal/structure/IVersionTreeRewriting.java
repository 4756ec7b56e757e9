package com.ixdaro.mvcc.internal.structure;

import com.selsaren.multiversion.IEpoch;
import com.selsaren.multiversion.IVersion;

import java.util.function.Consumer;

/**
 * Interface of a version object whose tree of underlying elements can be rewritten.
 *
 *
 */
public interface IVersionTreeRewriting extends IVersion {

	/**
	 * Registers the underlying base of the rewriter object so that the context will contain a
	 * mapping from the original base to the copy of this base that will be linked to the
	 * rewritten that version.
	 *
	 * @param registry
	 *            The registration object passed so that the version can register itself.
	 */
	void registerUnderlyingBases(final Consumer<Object> registry);

	/**
	 * Rewrites an existing version according to the provided context.
	 *
	 * @param id
	 *            The epoch of the rewritten version.
	 * @param context
	 *            The rewrite context telling which underlying version to modify.
	 *
	 */
	IVersionTreeRewriting rewrite(IEpoch id, IVersionRewriteContext context);

	/**
	 * Context guiding the rewrite of a tree of IVersion objects.
	 *
	 */
	public interface IVersionRewriteContext {

		/**
		 * Retrieves the rewritten version of the provided version, creating it if it did not exist yet.
		 *
		 * @param version
		 *            The provided version to retrieved the rewritten version of.
		 * @param <V>
		 *            The type of the provided and returned version.
		 * @return The rewritten version of the provided version.
		 */
		<V extends IVersionTreeRewriting> V getRewrittenVersion(final V version);

		/**
		 * Retrieves the rewritten version of the provided version without recreating it.
		 *
		 * @param version
		 *            The provided version to retrieved the rewritten version of.
		 * @param <V>
		 *            The type of the provided and returned version.
		 * @return The rewritten version of the provided version.
		 */
		<V extends IVersionTreeRewriting> V getRewrittenVersionForTransition(V version);

		/**
		 * Retrieves the rewritten object of the identifier of the provided base object.
		 *
		 * @param base
		 *            The coordinate identifying the provided base to retrieve the
		 *            rewritten counterpart of.
		 * @param <B>
		 *            The type of the base.
		 * @return The rewritten object of the previously registered object.
		 */
		<B> B getRewrittenBase(final B base);

		/**
		 * Gets the rewritten epoch id from the current epoch id.
		 *
		 * @param epoch
		 *            The current epoch from which to retrieve the epoch ID to which it should be rewritten.
		 * @return The id of the epoch replacing the provide current epoch.
		 */
		IEpoch getRewrittenEpoch(final IEpoch epoch);

		/** Record a new subversion of the provide parent version, identified by subVersionKey */
		void recordSubVersion(final IVersion newVersion, final IVersion parentVersion, final ISubVersionKey subVersionKey);

		/**
		 * Retrieved the subversion identified by the given subVersionKey in the parent version
		 */
		<V extends IVersion> V getSubVersion(final IVersion parentVersion, final ISubVersionKey subVersionKey);

		/** Checks whether a subversion has already been recorded for this subversion key */
		boolean hasSubVersion(final IVersion parentVersion, final ISubVersionKey subVersionKey);

		/**
		 * Checks whether a store partition has been fully deleted in the newest epoch.
		 */
		boolean isStorePartitionDeleted(String storeName, int partitionId);
	}

	/**
	 * Uniquely identifies a sub-version of a version.
	 *
	 */
	public interface ISubVersionKey {
	}


}
