package com.ixdaro.database.sql.internal;

import com.ixdaro.database.sql.internal.schema.descriptions.InternalSchemaDescription;

/** An external SQL database, described by its schema. */
public interface ISqlDatabase {

  InternalSchemaDescription getSchema();
}
