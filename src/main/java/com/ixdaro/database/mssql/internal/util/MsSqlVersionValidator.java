/*
 * Wraps a SQL Server major version in a SingleDigitVersionValidator, fixing the product name, 2017
 * (major 14) as the oldest supported version and 2000 (major 8) as the most recent known
 * incompatible one. The public version constants are also used by MsSqlConfigurationFactory to
 * pick features.
 */
package com.ixdaro.database.mssql.internal.util;

import com.ixdaro.database.internal.config.SingleDigitVersion;
import com.ixdaro.database.internal.config.SingleDigitVersionValidator;

public class MsSqlVersionValidator extends SingleDigitVersionValidator {

  public static final SingleDigitVersion UNKNOWN_OLDEST_INCOMPATIBLE_VERSION =
      new SingleDigitVersion(8) {

        @Override
        public String toString() {
          return "2000 (version 8)";
        }
      };

  /**
   * Each constant is an anonymous subclass that changes only toString, so a version prints with
   * its release year, for example "2017 (version 14)".
   */
  public static final SingleDigitVersion SQL_SERVER_2017 =
      new SingleDigitVersion(14) {
        @Override
        public String toString() {
          return "2017 (version 14)";
        }
      };

  public static final SingleDigitVersion SQL_SERVER_2019 =
      new SingleDigitVersion(15) {
        @Override
        public String toString() {
          return "2019 (version 15)";
        }
      };

  public static final SingleDigitVersion SQL_SERVER_2022 =
      new SingleDigitVersion(16) {
        @Override
        public String toString() {
          return "2022 (version 16)";
        }
      };

  private static final SingleDigitVersion MOST_RECENT_KNOWN_INCOMPATIBLE_VERSION =
      UNKNOWN_OLDEST_INCOMPATIBLE_VERSION;

  private static final SingleDigitVersion OLDEST_SUPPORTED_VERSION = SQL_SERVER_2017;

  private MsSqlVersionValidator(int majorVersion) {
    // The number read from the driver is wrapped as a plain SingleDigitVersion, without the
    // year-labelled toString of the constants.
    super(
        "Microsoft SQL Server",
        new SingleDigitVersion(majorVersion),
        OLDEST_SUPPORTED_VERSION,
        MOST_RECENT_KNOWN_INCOMPATIBLE_VERSION);
  }

  public static MsSqlVersionValidator of(int majorVersion) {
    return new MsSqlVersionValidator(majorVersion);
  }
}
