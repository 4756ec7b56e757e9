package io.vallarel.runtime.internal.directquery;

import io.vallarel.runtime.internal.DataManager;
import io.vallarel.runtime.private_.sql.ASqlDatabaseApi;

/** Creates the API through which the host connects to one kind of external database. */
@FunctionalInterface
public interface IExternalDatabaseApiFactory {

  ASqlDatabaseApi<?> create(DataManager dataManager);
}
