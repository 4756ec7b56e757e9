package com.ixdaro.database.sql.internal.schema.descriptions;

import java.util.List;

import lombok.Value;

/** The tables of an external database known to the application. */
@Value
public class InternalSchemaDescription {
  List<InternalTableDescription> tables;

  public static InternalSchemaDescription emptySchema() {
    return new InternalSchemaDescription(List.of());
  }
}
