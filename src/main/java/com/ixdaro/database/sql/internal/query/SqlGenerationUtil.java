package com.ixdaro.database.sql.internal.query;

import com.ixdaro.database.sql.api.query.ISqlPart;
import com.ixdaro.database.sql.api.query.SqlPartPlaceholder;

import java.util.ArrayList;
import java.util.List;

/** Helpers to build SQL from parts. */
public final class SqlGenerationUtil {

  private SqlGenerationUtil() {}

  /** Copies the parts, putting the replacement parts where the placeholder stands. */
  public static List<ISqlPart> replacePlaceholder(
      List<ISqlPart> parts, SqlPartPlaceholder placeholder, List<ISqlPart> replacement) {
    final List<ISqlPart> result = new ArrayList<>();
    for (final ISqlPart part : parts) {
      if (part == placeholder) {
        result.addAll(replacement);
      } else {
        result.add(part);
      }
    }
    return result;
  }
}
