package com.ixdaro.database.internal.refresh;

import com.ixdaro.database.internal.schema.IInternalDatabaseVersion;
import com.selsaren.multiversion.IEpoch;

/** A version of the database being built by a transaction, not published yet. */
public interface UnpublishedVersion<V extends IInternalDatabaseVersion> {

  IEpoch getEpoch();
}
