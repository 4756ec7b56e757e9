package com.ixdaro.lic.impl;

/**
 * The licence manager of this class path. It holds no verification material, so it verifies no
 * licence.
 */
enum LicenseManagerInternal implements ILicenseManager {

	INSTANCE;

	@Override
	public IxdaRoLicense verify(final byte[] license, final long currentTimeMillis)
			throws RecoverableLicensingException {
		throw new RecoverableLicensingException(
				"The license cannot be verified: no verification material is available on this class path.");
	}
}
