/*
 * Tests licence loading and reporting. With no licence the check fails and a status is logged. A
 * licence file that cannot be verified is read but refused. A failed reload puts the system
 * property back. A reset makes the licence information log again. A handler on the licensing
 * package logger collects messages into logged for each test, and clear() removes it and clears
 * the licence system property. The last test starts a second JVM through main with the licence
 * environment variable set, because the running JVM's environment cannot be changed.
 */
package com.ixdaro.lic.impl;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixdaro.properties.PropertyRegistry;
import com.ixdaro.tech.core.api.properties.IxdaRoProperty;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LicensingInternalTest {

  private static final String KEY = IxdaRoProperty.LICENSE_SYSTEM_PROPERTY.getKey();
  /**
   * The logger is named after LicensingLogger's package, so records logged under that package name
   * reach the handler.
   */
  private static final Logger LOGGER = Logger.getLogger(LicensingLogger.class.getPackageName());

  private final List<String> logged = new ArrayList<>();
  private final Handler handler = new Handler() {
    @Override
    public void publish(LogRecord record) {
      // Only the raw message is kept, not a formatted one, so assertions match the message text as
      // it was logged.
      logged.add(record.getMessage());
    }

    @Override
    public void flush() {}

    @Override
    public void close() {}
  };

  @TempDir
  Path dir;

  @BeforeEach
  void listen() {
    LOGGER.addHandler(handler);
  }

  @AfterEach
  void clear() {
    LOGGER.removeHandler(handler);
    // Clearing the property here keeps a value set by one test from being seen by the next.
    System.clearProperty(KEY);
  }

  private String madeUpLicence() throws IOException {
    // The file holds arbitrary text, which is enough for a licence to be found and read but not
    // verified.
    return Files.writeString(dir.resolve("licence.lic"), "made up").toString();
  }

  @Test
  void noLicenceIsFoundAndTheCheckFails() {
    final LicensingInternal licensing = new LicensingInternal();
    assertFalse(licensing.checkLicense());
    final String status = licensing.getLicense().getLicenseStatus();
    assertTrue(status.startsWith("No license found"), status);
    // Both the status line and the licence line must have been logged. The supplier builds the
    // failure text only when the assertion fails.
    assertTrue(logged.containsAll(List.of("License status: Invalid", "License: " + status)), logged::toString);
    assertNull(licensing.getBinaryLicense());
  }

  /** The start moves a licence named by the legacy key to the registry; the system property wins. */
  @Test
  void aLicenceFileIsReadButCannotBeVerified() throws Exception {
    // Try-with-resources closes the snapshot, which restores the shared registry after the licence
    // path is set in it.
    try (AutoCloseable restore = PropertyRegistry.getRegistry().snapshotRegistries()) {
      PropertyRegistry.getRegistry().set(IxdaRoProperty.LICENSE_SYSTEM_PROPERTY, madeUpLicence());
      final LicensingInternal licensing = new LicensingInternal();
      assertFalse(licensing.checkLicense());
      assertTrue(licensing.getLicense().getLicenseStatus().startsWith("The license cannot be verified"));
      assertArrayEquals("made up".getBytes(), licensing.getBinaryLicense());
      // Pointing the property at the directory instead of the file makes the read itself fail,
      // which shows this value was the one used.
      System.setProperty(KEY, dir.toString());
      assertTrue(new LicensingInternal().getLicense().getLicenseStatus().contains("cannot be read"));
    }
  }

  @Test
  void reloadRefusesAMadeUpLicenceAndRestoresTheProperty() throws IOException {
    final String path = madeUpLicence();
    final LicensingInternal licensing = new LicensingInternal();
    // reload reports failure as a returned message naming the path, not as an exception.
    assertTrue(licensing.reload(path).startsWith("The IxdaRo license at " + path + " is not valid: The license cannot"));
    // With no earlier value, the property is left unset again after the failed reload.
    assertNull(System.getProperty(KEY));
    System.setProperty(KEY, "before");
    // The returned message is ignored here; only the restored property value matters.
    licensing.reload(path);
    assertEquals("before", System.getProperty(KEY));
  }

  @Test
  void resetLogsTheLicenceInformationAgain() {
    final LicensingInternal licensing = new LicensingInternal();
    licensing.reset();
    licensing.checkLicense();
    licensing.checkLicense();
    licensing.reset();
    licensing.checkLicense();
    // A count of two fits one logging per check after each reset, with the repeated second check
    // adding nothing.
    assertEquals(2, logged.stream().filter(m -> m.startsWith("License information")).count(), logged::toString);
  }

  /** Run with the licence environment variable set, in a JVM of its own. */
  public static void main(String[] args) {
    // Prints the reload message and then the licence system property, separated by "|", so the
    // parent test can read both from standard output.
    System.out.println(new LicensingInternal().reload(args[0]) + "|" + System.getProperty(KEY));
  }

  @Test
  void aLicenceOfTheEnvironmentCannotBeReloaded() throws Exception {
    final String path = madeUpLicence();
    final ProcessBuilder builder = new ProcessBuilder(
        Path.of(System.getProperty("java.home"), "bin", "java").toString(),
        "-cp", System.getProperty("java.class.path"), LicensingInternalTest.class.getName(), path);
    // Only the child process gets the variable; the same path is also passed as the argument for
    // reload.
    builder.environment().put(LicenseContext.LICENSE_ENVIRONMENT_VARIABLE, path);
    // Standard error is kept apart, so anything the child writes there stays out of the compared
    // text.
    final Process process = builder.redirectErrorStream(false).start();
    // All output is read before waitFor, so the child cannot block on a full pipe.
    final String out = new String(process.getInputStream().readAllBytes()).trim();
    assertEquals(0, process.waitFor());
    // The "null" after the bar shows that reload left the system property unset.
    assertEquals("The IxdaRo license is defined in the system environment and cannot be dynamically reloaded"
        + " with the license available at " + path + ".|null", out);
  }
}
