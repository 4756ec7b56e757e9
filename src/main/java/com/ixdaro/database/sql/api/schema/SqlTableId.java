package com.ixdaro.database.sql.api.schema;

import jakarta.annotation.Nullable;

import lombok.Value;

/** Identifier of a table of an external SQL database. */
@Value
public class SqlTableId {
  @Nullable String catalogName;
  @Nullable String schemaName;
  String tableName;
}
