package com.ixdaro.database.mssql.internal.util;

import com.ixdaro.database.commons.internal.config.SingleDigitVersion;
import com.ixdaro.database.commons.internal.config.SingleDigitVersionValidator;

/**
 * Validator of Microsoft SQL Server product versions based on {@link SingleDigitVersionValidator}.
 */
public class MsSqlVersionValidator extends SingleDigitVersionValidator {
	/**
	 * Arbitrary earlier and unsupported version, used as a reference base version for the {@link
	 * SingleDigitVersionValidator superclass}.
	 */
	public static final SingleDigitVersion UNKNOWN_OLDEST_INCOMPATIBLE_VERSION =
			new SingleDigitVersion(8) {
				@Override
				public String toString() {
					return "2000 (version 8)";
				}
			};
	/**
	 * The toString overrides give readable labels such as "2019 (version 15)" for messages. The
	 * constructor argument is the major version number the database reports.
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

	/**
	 * This reuses the version 8 constant, so the reference base and the most recent known
	 * incompatible version are the same value.
	 */
	private static final SingleDigitVersion MOST_RECENT_KNOWN_INCOMPATIBLE_VERSION =
			UNKNOWN_OLDEST_INCOMPATIBLE_VERSION;

	/** This currently targets at least SQL Server 2017. */
	private static final SingleDigitVersion OLDEST_SUPPORTED_VERSION = SQL_SERVER_2017;

	/**
	 * The version under test is a plain SingleDigitVersion built from the reported number, so it
	 * lacks the year label the constants carry.
	 */
	private MsSqlVersionValidator(final int majorVersion) {
		super(
				"Microsoft SQL Server",
				new SingleDigitVersion(majorVersion),
				OLDEST_SUPPORTED_VERSION,
				MOST_RECENT_KNOWN_INCOMPATIBLE_VERSION);
	}

	/**
	 * This is the only way to build an instance, because the constructor is private.
	 */
	public static MsSqlVersionValidator of(final int majorVersion) {
		return new MsSqlVersionValidator(majorVersion);
	}
}
