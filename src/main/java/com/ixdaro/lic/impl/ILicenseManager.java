package com.ixdaro.lic.impl;

/**
 * Decodes and verifies licences.
 */
interface ILicenseManager {

	/**
	 * Decodes the licence and checks its signature and its expiry at the given time.
	 *
	 * @return the verified licence
	 * @throws RecoverableLicensingException when the licence cannot be verified, telling why
	 */
	IxdaRoLicense verify(byte[] license, long currentTimeMillis) throws RecoverableLicensingException;
}
