package com.ixdaro.lic.impl;

import com.ixdaro.tech.core.api.properties.IxdaRoProperty;
import com.ixdaro.time.ITimeSupplier;
import com.ixdaro.time.impl.SystemTimeSupplier;

import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;

import javax.annotation.Nullable;

import lombok.Data;

/**
 * Internal implementation of the License manager on this classpath
 *
 */
public final class LicensingInternal implements AutoCloseable {
	/**
	 * Logger for the licensing features
	 */
	static final LicensingLogger LOGGER = new LicensingLogger();

	/**
	 * The cached content of the license observed at startup time.
	 * <p>
	 * It is an {@link AtomicReference} to allow atomic {@link #reload(String)} operations.
	 *
	 */
	private final AtomicReference<LicenseContext> licenseContext;

	/**
	 * Kept so that reload can build a candidate LicenseContext with the same time supplier,
	 * license manager and notifier factory as the initial one.
	 */
	private final ITimeSupplier timeSupplier;
	
	private final ILicenseManager licenseManager;
	
	private final ILicenseServerNotifierFactory licenseServerNotifierFactory;

	/**
	 * Default constructor, using the system time and the default license manager and notifier factory.
	 */
	public LicensingInternal() {
		// Uses the shared singleton instances of the time supplier, license manager and notifier
		// factory.
		this(SystemTimeSupplier.INSTANCE, LicenseManagerInternal.INSTANCE, LicenseServerNotifierFactory.INSTANCE);
	}

	/**
	 * Constructor with injected time supplier and license manager.
	 * 
	 * @param timeSupplier
	 * @param licenseManager
	 */
	LicensingInternal(
			final ITimeSupplier timeSupplier, 
			final ILicenseManager licenseManager,
			final ILicenseServerNotifierFactory licenseServerNotifierFactory) {
		this.timeSupplier = timeSupplier;
		this.licenseManager = licenseManager;
		this.licenseServerNotifierFactory = licenseServerNotifierFactory;
		// The first context is built eagerly here, so getLicenseContext never returns null.
		this.licenseContext = new AtomicReference<>(new LicenseContext(
				timeSupplier, 
				licenseManager,
				licenseServerNotifierFactory));
	}

	/**
	 * @return the cached {@link LicenseContext}.
	 */
	LicenseContext getLicenseContext() {
		return this.licenseContext.get();
	}

	@Override
	public void close() throws Exception {
		// Closes only the current context. A context replaced by reload is closed during the swap
		// itself.
		this.licenseContext.get().close();
	}

	/**
	 * Checks that the license is valid or not.
	 *
	 * @return <code>true</code> if the license is valid
	 */
	public boolean checkLicense() {
		final var context = getLicenseContext();
		// Logging happens before verification, so license information is written even when the
		// check then fails.
		context.logLicenseInfoOnce();

		final var isValid = context.verifyLicense();

		if (isValid) {
			LicensingLogger.log(Level.FINE, "License status: Valid");
			// The status is read through getLicense, which fetches the context again instead of
			// reusing the local one.
			LicensingLogger.log(Level.FINE, "License: " + this.getLicense().getLicenseStatus());
		} else {
			LicensingLogger.log(Level.SEVERE, "License status: Invalid");
			LicensingLogger.log(Level.SEVERE, "License: " + this.getLicense().getLicenseStatus());
		}

		return isValid;
	}

	/**
	 * Returns the license contained in the license context.
	 * 
	 * 
	 * @return The internal IxdaRo license object.
	 */
	public IxdaRoLicense getLicense() {
		return this.getLicenseContext().getLicense();
	}

	/**
	 * Gets the license source in binary form.
	 * 
	 * @return The license source in binary form.
	 */
	public byte[] getBinaryLicense() {
		return this.getLicenseContext().getBinaryLicense();
	}

	/**
	 * Reset the internal state of the licensing agent: deletes internal caches and data.
	 */
	public void reset() {
		// Dispose license resources
		this.getLicenseContext().reset();
		// Reset internal caches
		LOGGER.resetAndLogOnceAtNextCall();
	}

	/**
	 * Replace the license using the specified license file. <br>
	 * The change is done by replacing the System property
	 * {@link IxdaRoProperty#LICENSE_SYSTEM_PROPERTY}.
	 *
	 * @param licensePath
	 *            absolute path to the new license file
	 * @return A message explaining the issue if the license was not
	 *         loaded, and some information otherwise.
	 */
	public String reload(final String licensePath) {

		// Order matters: the candidate is built and verified before the current context is
		// touched, so an invalid license leaves the running context in place. Any exception,
		// including one from closing the old context, is rethrown as LicenseRuntimeException.
		try {
			// Load a new license context to use
			final var newLicenseCandidate = loadNewLicenseContext(licensePath);

			// If a new license context was returned, let's use it
			if (newLicenseCandidate.getLicenseContext() != null) {
				// Let's protect the validation context
				synchronized (this) {
					// Dispose the old license context
					this.licenseContext.get().close();

					// Set/Swap to the new license context
					this.licenseContext.set(newLicenseCandidate.getLicenseContext());
				}

				// Log the event
				LicensingLogger.log(Level.INFO, newLicenseCandidate.getMessage()); // The attempt was successful
				// Re-arms the once-only logging, so that the logLicenseInfoOnce call below reports
				// the newly installed license.
				LOGGER.resetAndLogOnceAtNextCall();
			}

			// Log the state of the context
			getLicenseContext().logLicenseInfoOnce();

			// Return the result
			return newLicenseCandidate.getMessage();
		} catch (Exception e) {
			throw new LicenseRuntimeException(e);
		}

	}

	/**
	 * Assumes the new license file exists and can be loaded.
	 * 
	 * @param licensePath
	 *            The path to the new license file.
	 * @return A potential (non-empty) new valid license context.
	 */
	private LicensingLoadingAttempt loadNewLicenseContext(final String licensePath) {

		// Ensure possibility to reload the license
		if (null != System.getenv("ACTIVEPIVOT_LICENSE")) {
			// A license set through the environment takes precedence. The system property is left
			// unchanged and a null context is returned, so the current context stays.
			final var msg = "The IxdaRo license is defined in the system environment and cannot be dynamically reloaded"
					+ " with the license available at " + licensePath + ".";
			LicensingLogger.log(Level.SEVERE, msg);
			return new LicensingLoadingAttempt(null, msg);
		}

		// Save the old license path
		final var oldPath = System.getProperties()
				.getProperty(IxdaRoProperty.LICENSE_SYSTEM_PROPERTY.getKey());

		// Update the path in the system properties
		System.setProperty(IxdaRoProperty.LICENSE_SYSTEM_PROPERTY.getKey(), licensePath);

		// Create a candidate license context
		final var ctx = new LicenseContext(this.timeSupplier, this.licenseManager, this.licenseServerNotifierFactory);

		// Use that candidate license context
		if (!ctx.verifyLicense()) {
			final var msg = "The IxdaRo license at " + licensePath + " is not valid: "
					+ ctx.getLicense().getLicenseStatus();
			LicensingLogger.log(Level.SEVERE, msg);
			// Restore the system property
			if (oldPath == null) {
				// Restores the previous state so that later contexts read the old path. When there
				// was no previous value the property is cleared, because setProperty rejects a
				// null value.
				System.clearProperty(IxdaRoProperty.LICENSE_SYSTEM_PROPERTY.getKey());
			} else {
				System.setProperty(IxdaRoProperty.LICENSE_SYSTEM_PROPERTY.getKey(), oldPath);
			}
			// Return the error
			return new LicensingLoadingAttempt(null, msg);
		} else {
			// The license attempt was successful
			return new LicensingLoadingAttempt(ctx, "IxdaRo Licensing Agent reloaded.");
		}

	}

	// ---
	@Data
	public static class LicensingLoadingAttempt implements AutoCloseable {
		/**
		 * The new license context if the success, <code>null</code> otherwise.
		 */
		@Nullable
		private final LicenseContext licenseContext;
		/**
		 * A message explaining the reason of the success or failure.
		 */
		private final String message;

		/**
		 * Closes this license if non-<code>null</code>.
		 * 
		 * @see LicenseContext#close()
		 */
		@Override
		public void close() throws Exception {
			// The context is null for failed attempts, so there may be nothing to close.
			if (this.licenseContext != null) {
				this.licenseContext.close();
			}
		}
	}

}
