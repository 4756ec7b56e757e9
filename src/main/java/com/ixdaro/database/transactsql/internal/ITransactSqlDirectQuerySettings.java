package com.ixdaro.database.transactsql.internal;

import com.ixdaro.database.commons.api.settings.IDirectQueryBaseSettings;
import com.ixdaro.database.commons.api.settings.IDirectQueryEmulatedVectorSettings;

/** Transact-SQL settings of a DirectQuery connection. */
public interface ITransactSqlDirectQuerySettings
    extends ITransactSqlDatabaseSettings, IDirectQueryBaseSettings, IDirectQueryEmulatedVectorSettings {}
