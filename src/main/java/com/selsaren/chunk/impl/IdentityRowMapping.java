/*
 * A stateless mapping whose get returns its input and whose destroy returns a no-op. Its private
 * constructor leaves INSTANCE as the only instance.
 */
package com.selsaren.chunk.impl;

import com.selsaren.chunk.IRowMapping;

/**
 * The mapping of each row onto itself.
 */
public final class IdentityRowMapping implements IRowMapping {

	public static final IdentityRowMapping INSTANCE = new IdentityRowMapping();

	private IdentityRowMapping() {}

	@Override
	public int get(final int position) {
		return position;
	}

	@Override
	public Runnable destroy() {
		return () -> {};
	}
}
