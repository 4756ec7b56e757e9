/*
 * Checks a product's current major version against two bounds: a version at or below the most
 * recent known incompatible one is refused with an exception, and one below the oldest supported
 * version only logs a warning. Only the major number held in each SingleDigitVersion is compared.
 * Callers pass the product name and the three versions through the protected constructor, then
 * call checkCompatibilityAndSupport.
 */
package com.ixdaro.database.internal.config;

import com.ixdaro.tech.core.api.exceptions.IxdaRoRuntimeException;

import java.util.logging.Logger;

import lombok.Getter;

/** Checks that the version of a product is compatible and supported. */
public class SingleDigitVersionValidator {

  private static final Logger LOGGER = Logger.getLogger(SingleDigitVersionValidator.class.getName());

  private final String product;

  @Getter private final SingleDigitVersion currentVersion;

  private final SingleDigitVersion oldestSupportedVersion;

  private final SingleDigitVersion mostRecentKnownIncompatibleVersion;

  protected SingleDigitVersionValidator(
      String product,
      SingleDigitVersion currentVersion,
      SingleDigitVersion oldestSupportedVersion,
      SingleDigitVersion mostRecentKnownIncompatibleVersion) {
    this.product = product;
    this.currentVersion = currentVersion;
    this.oldestSupportedVersion = oldestSupportedVersion;
    this.mostRecentKnownIncompatibleVersion = mostRecentKnownIncompatibleVersion;
  }

  /**
   * Refuses a version up to the most recent known incompatible one; warns about a version older
   * than the oldest supported one.
   */
  public void checkCompatibilityAndSupport() {
    // The incompatibility test runs first, so a version that is both incompatible and unsupported
    // throws rather than warns; with incompatible 13 and current 13, 13 >= 13 holds and creation
    // fails.
    if (isMoreRecentThanOrEqual(mostRecentKnownIncompatibleVersion, currentVersion)) {
      throw new IxdaRoRuntimeException(
          product + " " + currentVersion + " is not compatible. The oldest supported version is "
              + oldestSupportedVersion + ".");
    }
    // With oldest supported 15 and current 14, 14 >= 15 is false, so a warning is logged and the
    // caller carries on.
    if (!isMoreRecentThanOrEqual(currentVersion, oldestSupportedVersion)) {
      LOGGER.warning(
          () -> product + " " + currentVersion + " is not supported. The oldest supported version is "
              + oldestSupportedVersion + ".");
    }
  }

  /**
   * True when the major numbers are equal, so equal versions count as more recent.
   */
  public boolean isMoreRecentThanOrEqual(SingleDigitVersion version, SingleDigitVersion other) {
    return version.version >= other.version;
  }
}
