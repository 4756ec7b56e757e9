package com.ixdaro.database.api.schema;

import java.util.List;

import lombok.Value;

/** The path to a field: its name, behind the names leading to it. */
@Value
public class FieldPath {

  List<String> names;

  public static FieldPath of(final String... names) {
    return new FieldPath(List.of(names));
  }
}
