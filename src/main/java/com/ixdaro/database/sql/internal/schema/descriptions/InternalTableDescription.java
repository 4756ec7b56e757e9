package com.ixdaro.database.sql.internal.schema.descriptions;

import com.ixdaro.database.sql.api.schema.SqlTableId;
import com.ixdaro.type.IFieldType;

import java.util.Map;

import lombok.Value;

/** A table of an external database: its id and its field types by field name, in column order. */
@Value
public class InternalTableDescription {
  SqlTableId tableId;
  Map<String, IFieldType> fieldTypes;
}
