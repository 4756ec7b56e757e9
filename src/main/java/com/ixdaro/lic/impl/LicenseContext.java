package com.ixdaro.lic.impl;

import com.ixdaro.properties.PropertyRegistry;
import com.ixdaro.tech.core.api.properties.IxdaRoProperty;
import com.ixdaro.tech.core.private_.properties.LegacyIxdaRoProperty;
import com.ixdaro.time.ITimeSupplier;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.logging.Level;

/**
 * The licence of the program: located, read and verified by the licence manager. A licence that
 * is missing, unreadable or not verified makes an invalid context.
 */
class LicenseContext implements AutoCloseable {

	/**
	 * The environment variable of the licence, read before the system property as
	 * {@link LicensingInternal} does: the legacy licence key in upper case, with underscores for
	 * dots.
	 */
	static final String LICENSE_ENVIRONMENT_VARIABLE = LegacyIxdaRoProperty.RENAMED_PROPERTY_KEYS.entrySet().stream()
			.filter(e -> e.getValue() == IxdaRoProperty.LICENSE_SYSTEM_PROPERTY)
			.map(e -> e.getKey().toUpperCase(Locale.ROOT).replace('.', '_'))
			.findFirst()
			.orElseThrow();

	private final ITimeSupplier timeSupplier;
	private final ILicenseManager licenseManager;
	private final ILicenseServerNotifierFactory licenseServerNotifierFactory;

	private String source;
	private byte[] binaryLicense;
	private IxdaRoLicense license;
	private AutoCloseable notifier;

	LicenseContext(
			final ITimeSupplier timeSupplier,
			final ILicenseManager licenseManager,
			final ILicenseServerNotifierFactory licenseServerNotifierFactory) {
		this.timeSupplier = timeSupplier;
		this.licenseManager = licenseManager;
		this.licenseServerNotifierFactory = licenseServerNotifierFactory;
		load();
	}

	private synchronized void load() {
		this.binaryLicense = null;
		this.source = System.getenv(LICENSE_ENVIRONMENT_VARIABLE);
		if (this.source == null) {
			// The system property, which reload sets, before the value moved from its legacy key.
			this.source = System.getProperty(IxdaRoProperty.LICENSE_SYSTEM_PROPERTY.getKey(),
					PropertyRegistry.getRegistry().getString(IxdaRoProperty.LICENSE_SYSTEM_PROPERTY, null));
		}
		if (this.source == null) {
			this.license = new IxdaRoLicense("No license found: neither the environment variable "
					+ LICENSE_ENVIRONMENT_VARIABLE + " nor the system property "
					+ IxdaRoProperty.LICENSE_SYSTEM_PROPERTY.getKey() + " names a license file.");
			return;
		}
		try {
			this.binaryLicense = Files.readAllBytes(Path.of(this.source));
		} catch (IOException | RuntimeException e) {
			this.license = new IxdaRoLicense("The license file " + this.source + " cannot be read: " + e);
			return;
		}
		if (verifyLicense()) {
			this.notifier = this.licenseServerNotifierFactory.createNotifier(this.license);
		}
	}

	/**
	 * Logs the licence information, once until {@link LicensingLogger#resetAndLogOnceAtNextCall()}.
	 */
	void logLicenseInfoOnce() {
		LicensingInternal.LOGGER.logOnce(Level.INFO, "License information: source "
				+ (this.source == null ? "none" : this.source) + ", " + getLicense().getLicenseStatus());
	}

	/**
	 * @return true only if the licence manager verifies the licence at the current time
	 */
	synchronized boolean verifyLicense() {
		if (this.binaryLicense == null) {
			return false;
		}
		try {
			this.license = this.licenseManager.verify(this.binaryLicense, this.timeSupplier.currentTimeMillis());
			return true;
		} catch (RecoverableLicensingException e) {
			this.license = new IxdaRoLicense(e.getMessage());
			return false;
		}
	}

	synchronized IxdaRoLicense getLicense() {
		return this.license;
	}

	/**
	 * @return the bytes of the licence file, or null when none was read
	 */
	synchronized byte[] getBinaryLicense() {
		return this.binaryLicense;
	}

	/**
	 * Drops the licence read and its notifier, then locates and reads the licence again.
	 */
	synchronized void reset() {
		try {
			close();
		} catch (Exception e) {
			throw new LicenseRuntimeException(e);
		}
		load();
	}

	@Override
	public synchronized void close() throws Exception {
		final AutoCloseable current = this.notifier;
		this.notifier = null;
		if (current != null) {
			current.close();
		}
	}
}
