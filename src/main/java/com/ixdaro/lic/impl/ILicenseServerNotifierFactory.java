package com.ixdaro.lic.impl;

/**
 * Creates the notifier that tells the licence server about a verified licence.
 */
interface ILicenseServerNotifierFactory {

	/**
	 * @return the notifier of the licence, stopped by closing it
	 */
	AutoCloseable createNotifier(IxdaRoLicense license);
}
