package com.ixdaro.mvcc.internal.structure.impl;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.function.UnaryOperator;

/**
 * Context tracking the rewritten counterparts of registered bases.
 *
 */
public class BaseRewriteContext {

	/**
	 * Underlying object to update when replace an object.
	 */
	protected final Map<Object, Object> rewrittenBases = Collections.synchronizedMap(new IdentityHashMap<>());

	/**
	 * Register a base for future update. The base must not have been already updated when this method is called.
	 *
	 * @param base
	 *            The base to register.
	 */
	public void registerBase(final Object base) {
		// Keys are compared by identity, so equal but distinct bases are separate entries.
		// Registering an unmodified base again finds itself and is accepted.
		final var next = this.rewrittenBases.putIfAbsent(base, base);
		if (next != null && next != base) {
			// Not an identity map, this is important to avoid reusing an old object!
			throw new IllegalStateException("Cannot register again a base once it has been modified: " + base);
		}
	}

	/**
	 * Retrieves the most recent version of the provided previously registered base.
	 *
	 * @param base
	 *            The registered base to retrieve the most recent version of.
	 * @param <B>
	 *            The type of the base.
	 * @return The most up to date version of the base. If the version was not modified, it is the same as provided base. The test
	 * <code>base == getNextBase(base)</code> returns whether the base was modified or not.
	 */
	@SuppressWarnings("unchecked")
	public <B> B getNextBase(final B base) throws IllegalStateException {
		// A null value means the base was never registered.
		final var next = (B) this.rewrittenBases.get(base);
		if (next == null) {
			throw new IllegalStateException("The base was not registered: " + base.toString());
		}
		return next;
	}

	/**
	 * Applies the provided transformation function to the provided base.
	 *
	 * @param base
	 *            The base to transform.
	 * @param updater
	 *            The update function applied to the provided base.
	 * @param <B>
	 *            The type of the base.
	 * @return The new version of the provided base.
	 */
	public <B> B updateBase(final B base, final UnaryOperator<B> updater) throws IllegalStateException {
		// Updates chain. For example, registering b, then updating with f and then g, leaves
		// g(f(b)) in the map.
		final var currentBase = this.getNextBase(base);
		final var updatedBase = updater.apply(currentBase);
		// The key stays the original base, so lookups always use the first object and never an
		// intermediate result.
		this.rewrittenBases.put(base, updatedBase);
		return updatedBase;
	}

}
