package com.ixdaro.lic.impl;

/**
 * No licence server is reached from this class path: its notifiers do nothing.
 */
enum LicenseServerNotifierFactory implements ILicenseServerNotifierFactory {

	INSTANCE;

	@Override
	public AutoCloseable createNotifier(final IxdaRoLicense license) {
		return () -> {};
	}
}
