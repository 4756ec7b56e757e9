package com.ixdaro.database.api.schema;

import lombok.Value;

/** Identifier of an external database. */
@Value(staticConstructor = "create")
public class DatabaseId {
  String name;
}
