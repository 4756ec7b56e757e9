/*
 * Supplies SQL text for operators, grouping and literals, and builds condition fragments as part
 * lists. In those lists the caller's placeholders stand for columns, to be swapped later, for
 * example by SqlGenerationUtil.replacePlaceholder, which matches placeholders by identity.
 */
package com.ixdaro.database.sql.internal.query;

import com.ixdaro.database.sql.api.query.ISqlPart;
import com.ixdaro.database.sql.api.query.SqlPartPlaceholder;
import com.ixdaro.database.sql.api.query.SqlPartString;

import jakarta.annotation.Nullable;

import java.util.List;

/** The SQL fragments of one database; the defaults follow standard SQL. */
public interface ISqlDialect {

  default String equalOperator() {
    return " = ";
  }

  default String orKeyword() {
    return " OR ";
  }

  default String andKeyword() {
    return " AND ";
  }

  default String startGroupSeparator() {
    return "(";
  }

  default String endGroupSeparator() {
    return ")";
  }

  default String literalQuote() {
    return "'";
  }

  default List<ISqlPart> isNull(SqlPartPlaceholder column) {
    return List.of(column, new SqlPartString(" IS NULL"));
  }

  /**
   * Unlike the equal operator, IS NOT DISTINCT FROM treats two NULLs as equal.
   */
  default List<ISqlPart> isNotDistinctFrom(SqlPartPlaceholder column1, SqlPartPlaceholder column2) {
    return List.of(column1, new SqlPartString(" IS NOT DISTINCT FROM "), column2);
  }

  /**
   * GREATEST(x, 0) keeps positives and turns negatives to 0: -3 gives 0, 5 gives 5; LEAST below
   * does the reverse.
   */
  default List<ISqlPart> positivePartFunction(SqlPartPlaceholder column) {
    return List.of(new SqlPartString("GREATEST("), column, new SqlPartString(", 0)"));
  }

  default List<ISqlPart> negativePartFunction(SqlPartPlaceholder column) {
    return List.of(new SqlPartString("LEAST("), column, new SqlPartString(", 0)"));
  }

  default String addNullabilityToType(String type, boolean nullable) {
    return type + (nullable ? " NULL" : " NOT NULL");
  }

  /** Writes a value as a SQL literal: strings quoted (inner quotes doubled), numbers as they are. */
  default String serializeLiteral(@Nullable Object literal) {
    if (literal == null) {
      return "NULL";
    } else if (literal instanceof Number) {
      return literal.toString();
    }
    // Non-numbers such as booleans are quoted too. Escaping follows literalQuote, so with the
    // default quote O'Neil becomes 'O''Neil'.
    final String quote = literalQuote();
    return quote + literal.toString().replace(quote, quote + quote) + quote;
  }
}
