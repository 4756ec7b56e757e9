package com.ixdaro.time.impl;

import com.ixdaro.time.ITimeSupplier;

/**
 * The time of the system clock.
 */
public enum SystemTimeSupplier implements ITimeSupplier {

	INSTANCE;

	@Override
	public long currentTimeMillis() {
		return System.currentTimeMillis();
	}
}
