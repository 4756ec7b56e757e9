package com.ixdaro.database.internal.schema;

import com.ixdaro.database.api.schema.FieldPath;

/** Bridge to the former string expressions of fields. */
public class DeprecatedDatabaseApi {

  private DeprecatedDatabaseApi() {}

  /** Returns the expression of a field path: its names joined by dots. */
  public static String getExpression(final FieldPath path) {
    return String.join(".", path.getNames());
  }
}
