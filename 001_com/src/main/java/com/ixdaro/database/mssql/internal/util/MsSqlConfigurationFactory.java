package com.ixdaro.database.mssql.internal.util;

import com.ixdaro.database.commons.internal.config.SingleDigitVersion;
import com.ixdaro.database.transactsql.internal.ITransactSqlDirectQuerySettings;
import com.ixdaro.database.transactsql.internal.TransactSqlConfiguration;
import com.ixdaro.database.transactsql.internal.TransactSqlSupportedFeatures;
import com.ixdaro.fwk.IxdaRoRuntimeException;
import com.microsoft.sqlserver.jdbc.SQLServerDataSource;

import java.sql.Connection;
import java.sql.SQLException;

/** Discovers Microsoft SQL Server instance to auto-configure the DS plugin. */
public class MsSqlConfigurationFactory {

	private MsSqlConfigurationFactory() {}

	/**
	 * Creates a {@link TransactSqlConfiguration} using a {@link SQLServerDataSource} to discover the
	 * parameters of the Microsoft SQL Server instance and verify that they are compatible with the
	 * plugin.
	 */
	public static TransactSqlConfiguration create(
			final SQLServerDataSource dataSource, final ITransactSqlDirectQuerySettings settings) {
		// The version is checked before features are chosen, so the branches below only ever see a
		// version that passed the check.
		final MsSqlVersionValidator versioning =
				MsSqlVersionValidator.of(extractMsSqlVersion(dataSource));
		versioning.checkCompatibilityAndSupport();

		final TransactSqlSupportedFeatures supportedFeatures;
		// Every major version from 16 upward gets the full feature set, not just 16 itself.
		if (versioning.isMoreRecentThanOrEqual(
				(SingleDigitVersion) versioning.getCurrentVersion(), MsSqlVersionValidator.SQL_SERVER_2022)) {
			// SQL Server 2022+
			supportedFeatures =
					TransactSqlSupportedFeatures
							.builder()
							.supportsApproxDistinctCount(true)
							.supportsGreatestAndLeast(true)
							.supportsIsNotDistinctFrom(true)
							.build();
		} else if (versioning
				.getCurrentVersion()
				.equals(MsSqlVersionValidator.SQL_SERVER_2019)) { // SQL Server 2019
			// Version 15 only matches exactly here, and it gets approximate distinct count alone.
			supportedFeatures =
					TransactSqlSupportedFeatures
							.builder()
							.supportsApproxDistinctCount(true)
							.supportsGreatestAndLeast(false)
							.supportsIsNotDistinctFrom(false)
							.build();
		} else { // SQL Server 2017
			// Every remaining version lands here and gets none of the optional features.
			supportedFeatures =
					TransactSqlSupportedFeatures
							.builder()
							.supportsApproxDistinctCount(false)
							.supportsGreatestAndLeast(false)
							.supportsIsNotDistinctFrom(false)
							.build();
		}

		return new TransactSqlConfiguration(dataSource, "mssql", settings, supportedFeatures);
	}

	private static int extractMsSqlVersion(final SQLServerDataSource dataSource) {
		try (final Connection connection = dataSource.getConnection()) {
			// Only the major number is read, for example 15 for 2019. The connection is opened
			// just for this read and is closed by the try-with-resources.
			return connection.getMetaData().getDatabaseMajorVersion();
		} catch (final SQLException e) {
			// The SQLException is wrapped in an unchecked exception so that create declares no
			// checked exception.
			throw new IxdaRoRuntimeException("Fail to discover Microsoft SQL Server version", e);
		}
	}
}
