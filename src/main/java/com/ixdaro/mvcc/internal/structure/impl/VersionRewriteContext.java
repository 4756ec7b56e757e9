package com.ixdaro.mvcc.internal.structure.impl;

import com.ixdaro.mvcc.internal.structure.IEpochMapper;
import com.ixdaro.mvcc.internal.structure.IVersionTreeRewriting;
import com.selsaren.multiversion.IEpoch;
import com.selsaren.multiversion.IVersion;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

import lombok.Value;

/**
 * Context guiding the rewrite of a tree of IVersion objects.
 *
 */
public class VersionRewriteContext implements IVersionTreeRewriting.IVersionRewriteContext {

	/**
	 * The rewritten version of versions registered in this tree of versions.
	 */
	private final Map<IVersionKey, IVersion> rewrittenVersions = new ConcurrentHashMap<>();

	/**
	 * Provides the rewritten counterpart of a base.
	 */
	private final UnaryOperator<Object> rewrittenBaseProvider;
	/**
	 * The object mapping the epoch identifiers.
	 */
	private final IEpochMapper epochMapper;
	/**
	 * Tests whether a store partition has been deleted.
	 */
	private final Predicate<PartitionKey> isStorePartitionDeleted;

	/**
	 * Constructor.
	 *
	 * @param rewrittenBaseProvider The base map.
	 * @param epochMapper           The epoch map.
	 * @param isStorePartitionDeleted Predicate returning whether a store partition has been deleted in the latest epoch.
	 */
	public VersionRewriteContext(final UnaryOperator<Object> rewrittenBaseProvider,
                                 final IEpochMapper epochMapper,
                                 final Predicate<PartitionKey> isStorePartitionDeleted) {
		this.rewrittenBaseProvider = rewrittenBaseProvider;
		this.epochMapper = epochMapper;
		this.isStorePartitionDeleted = isStorePartitionDeleted;
	}

	@Override
	public IEpoch getRewrittenEpoch(final IEpoch epoch) {
		return this.epochMapper.getRewrittenEpoch(epoch);
	}

	@SuppressWarnings("unchecked")
	@Override
	public <V extends IVersionTreeRewriting> V getRewrittenVersion(final V currentVersion) {
		// The mapped epoch is computed before the lookup. It is used by the factory and by the
		// check below, even when a cached version is returned.
		final IEpoch newEpoch = this.getRewrittenEpoch(currentVersion.getEpoch());

		final var key = new RewritableEntityKey<>(currentVersion);

		// Each version is rewritten at most once per context. Later calls, including recursive
		// ones made from rewrite, get the recorded result. Keys use the version's equals.
		final V rewritten = (V) this.getVersionOrCreate(key, () -> currentVersion.rewrite(newEpoch, this));
		// A rewritten version, fresh or cached, must not be newer than the epoch its source maps
		// to.
		if (rewritten.getEpochId() > newEpoch.getId()) {
			throw new IllegalStateException("Issue with the rewritten version of " + currentVersion + ". " + newEpoch + " < " + rewritten.getEpoch());
		}

		return rewritten;
	}

	@SuppressWarnings("unchecked")
	@Override
	public <B> B getRewrittenBase(final B currentBase) {
		return (B) this.rewrittenBaseProvider.apply(currentBase);
	}

	@Override
	public void recordSubVersion(final IVersion newSubVersion, final IVersion currentParentVersion, final IVersionTreeRewriting.ISubVersionKey subVersionKey) {
		this.recordVersion(new NewSubEntityKey(currentParentVersion, subVersionKey), newSubVersion);
	}

	@Override
	public <V extends IVersion> V getSubVersion(final IVersion currentParentVersion, final IVersionTreeRewriting.ISubVersionKey subVersionKey) {
		// Throws NullPointerException if nothing was recorded for this parent and key. Use
		// hasSubVersion to test first.
		return this.getVersionOrThrow(new NewSubEntityKey(currentParentVersion, subVersionKey));
	}

	@Override
	public boolean hasSubVersion(final IVersion currentParentVersion, final IVersionTreeRewriting.ISubVersionKey subVersionKey) {
		return this.rewrittenVersions.containsKey(new NewSubEntityKey(currentParentVersion, subVersionKey));
	}

	@Override
	public <V extends IVersionTreeRewriting> V getRewrittenVersionForTransition(final V currentVersion) {
		// Unlike getRewrittenVersion, this never creates a version. The version must already have
		// been rewritten in this context.
		return this.getVersionOrThrow(new RewritableEntityKey<>(currentVersion));
	}

	@Override
	public boolean isStorePartitionDeleted(final String storeName, final int partitionId) {
		return this.isStorePartitionDeleted.test(new PartitionKey(storeName, partitionId));
	}

	private void recordVersion(final IVersionKey newVersionKey, final IVersion newVersion) throws IllegalStateException {
		// Do register the version with the given key.
		final IVersion next = this.rewrittenVersions.putIfAbsent(newVersionKey, newVersion);
		// Recording twice under the same key always fails, so an earlier result is never silently
		// replaced.
		if (next != null) {
			throw new IllegalStateException("Cannot replace a version already updated: " + next);
		}
	}

	@SuppressWarnings("unchecked")
	private <V extends IVersion, K extends IVersionKey> V getVersionOrCreate(final K versionKey, final Supplier<? extends V> factory) {
		// The lookup and the insert are separate steps. If the same key is recorded between them,
		// recordVersion throws instead of returning the existing version.
		V version = (V) this.rewrittenVersions.get(versionKey);
		if (null == version) {
			version = factory.get();

			this.recordVersion(versionKey, version);
		}
		return version;
	}

	@SuppressWarnings("unchecked")
	private <V extends IVersion> V getVersionOrThrow(final IVersionKey versionKey) {
		V version = (V) this.rewrittenVersions.get(versionKey);
		// The message is built only when the version is missing. Failure surfaces as
		// NullPointerException.
		return Objects.requireNonNull(version, () -> "Missing rewritten version for " + versionKey);
	}

	/**
	 * Objects uniquely identifying a version. The implementation of the equals/hash methods have
	 * to reflect the uniqueness of the version in the context of one copy operation.
	 *
	 */
	protected interface IVersionKey {
	}

	/**
	 * A map key identified by an entity.
	 *
	 * @param <E> The type of the mapped entity.
	 */
	@Value
	static class RewritableEntityKey<E extends IVersion> implements IVersionKey {
		/**
		 * The entity being uniquely identified in this context.
		 */
		E entity;
	}

	/**
	 * A map key identified by a "sub" entity, that is an entity explicitly declared as parent of another.
	 */
	@Value
	static class NewSubEntityKey implements IVersionKey {
		/**
		 * The parent entity.
		 */
		IVersion parentEntity;
		/**
		 * The key of the discovered entity in this context.
		 */
		IVersionTreeRewriting.ISubVersionKey subEntityKey;
	}

	/**
	 * Value equality on the store name and partition id, so a new instance built from the same
	 * pair matches.
	 */
	@Value
	public static class PartitionKey {
		/**
		 * The name of the store being uniquely identified in this context.
		 */
		String storeName;

		/**
		 * The id of the partition being uniquely identified in this context.
		 */
		int partitionId;
	}

}
