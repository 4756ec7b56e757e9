/*
 * Marker type for Transact-SQL settings that adds nothing to IDatabaseSettings.
 */
package com.ixdaro.database.transactsql.internal;

import com.ixdaro.database.api.IDatabaseSettings;

public interface ITransactSqlDatabaseSettings extends IDatabaseSettings {}
