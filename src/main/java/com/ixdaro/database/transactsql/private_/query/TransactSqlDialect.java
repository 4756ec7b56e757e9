/*
 * Tells the shared SQL generator how to write Transact-SQL: type names, booleans as (1=1) and
 * (1=0) conditions or 1 and 0 literals, TOP placed before FROM, and arrays as bracketed strings
 * stored in nvarchar(MAX). Where TransactSqlSupportedFeatures says the server lacks a construct,
 * null-safe equality and the positive and negative part methods build their own expressions;
 * otherwise they defer to the ISqlDialect defaults. Array aggregation wraps STRING_AGG, ordered by
 * an index column, in CONCAT, and float vectors convert each value to text first.
 */
package com.ixdaro.database.transactsql.private_.query;

import com.ixdaro.database.sql.api.query.FeatureNotSupportedBySqlDialectException;
import com.ixdaro.database.sql.api.query.ISqlPart;
import com.ixdaro.database.sql.api.query.SqlDialectValues;
import com.ixdaro.database.sql.api.query.SqlPartPlaceholder;
import com.ixdaro.database.sql.api.query.SqlPartString;
import com.ixdaro.database.sql.api.query.TypeNotSupportedBySqlDialectException;
import com.ixdaro.database.sql.internal.query.ISqlDialect;
import com.ixdaro.database.sql.internal.query.SqlGenerationUtil;
import com.ixdaro.database.transactsql.internal.TransactSqlSupportedFeatures;
import com.github.vertical_blank.sqlformatter.SqlFormatter;
import com.github.vertical_blank.sqlformatter.languages.Dialect;
import com.selsaren.store.ExtendedContentType;

import jakarta.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class TransactSqlDialect implements ISqlDialect {

  /**
   * One formatter for the T-SQL dialect is shared by every instance, since it does not depend on
   * the supported features.
   */
  private static final SqlFormatter.Formatter SQL_FORMATTER = SqlFormatter.of(Dialect.TSql);
  private final TransactSqlSupportedFeatures supportedFeatures;

  public SqlFormatter.Formatter sqlFormatter() {
    return SQL_FORMATTER;
  }

  public String trueKeyword() {
    return "(1=1)";
  }

  public String falseKeyword() {
    return "(1=0)";
  }

  public String ifFunction() {
    return IF_FUNCTION;
  }

  @Override
  public List<ISqlPart> isNotDistinctFrom(SqlPartPlaceholder column1, SqlPartPlaceholder column2) {
    // The fallback emits column1, the equal operator and column2, then an OR group requiring both
    // columns to be null, so two nulls also count as equal.
    if (this.supportedFeatures.supportsIsNotDistinctFrom()) return ISqlDialect.super.isNotDistinctFrom(column1, column2);
    final List<ISqlPart> result = new ArrayList<>();
    result.add(column1);
    result.add(new SqlPartString(this.equalOperator()));
    result.add(column2);
    result.add(new SqlPartString(this.orKeyword() + this.startGroupSeparator()));
    result.addAll(isNull(column1));
    result.add(new SqlPartString(this.andKeyword()));
    result.addAll(isNull(column2));
    result.add(new SqlPartString(this.endGroupSeparator()));
    return result;
  }

  @Override
  public List<ISqlPart> positivePartFunction(SqlPartPlaceholder column) {
    // The fallback builds IIF(col > 0, col, 0): 5 gives 5 and -3 gives 0.
    if (this.supportedFeatures.supportsGreatestAndLeast()) return ISqlDialect.super.positivePartFunction(column);
    return List.of(
        new SqlPartString(IF_FUNCTION),
        column,
        new SqlPartString(" > 0, "),
        column,
        new SqlPartString(", 0)"));
  }

  @Override
  public List<ISqlPart> negativePartFunction(SqlPartPlaceholder column) {
    // The fallback builds IIF(col < 0, col, 0): -3 gives -3 and 5 gives 0.
    if (this.supportedFeatures.supportsGreatestAndLeast()) return ISqlDialect.super.negativePartFunction(column);
    return List.of(
        new SqlPartString(IF_FUNCTION),
        column,
        new SqlPartString(" < 0, "),
        column,
        new SqlPartString(", 0)"));
  }

  public List<ISqlPart> varPopFunction(SqlPartPlaceholder column) {
    return List.of(new SqlPartString(VAR_POP_FUNCTION), column, new SqlPartString(")"));
  }

  public List<ISqlPart> logFunction(SqlPartPlaceholder column) {
    return List.of(new SqlPartString(LOG_FUNCTION), column, new SqlPartString(")"));
  }

  public SqlDialectValues.ResultLimitPosition resultLimitPosition() {
    // With BEFORE_FROM, the limit keyword TOP goes after SELECT rather than at the end of the
    // query.
    return SqlDialectValues.ResultLimitPosition.BEFORE_FROM;
  }

  public String limitKeyword() {
    return TOP_KEYWORD;
  }

  public String stringType() {
    return STRING_TYPE;
  }

  public String doubleType() {
    return FLOAT_TYPE;
  }

  public String booleanType() {
    return BIT_TYPE;
  }

  public String instantType() throws TypeNotSupportedBySqlDialectException {
    return DATETIME_OFFSET_TYPE;
  }

  public String arrayType(String rawType, boolean nullable) {
    // rawType is ignored because every array is held as a single nvarchar(MAX) string, whatever
    // its element type.
    return this.addNullabilityToType(ARRAY_TYPE, nullable);
  }

  public boolean supportsApproxCountDistinct() {
    return this.supportedFeatures.supportsApproxDistinctCount();
  }

  public String emptyArray() {
    return EMPTY_ARRAY;
  }

  @Override
  public String serializeLiteral(@Nullable Object literal) {
    if (literal instanceof Boolean bool) {
      // Booleans become the bit values 1 and 0; every other literal, including null, goes to the
      // default serialization.
      return bool.booleanValue() ? "1" : "0";
    } else {
      return ISqlDialect.super.serializeLiteral(literal);
    }
  }

  public String literalArrayStart() {
    // Start and end put the brackets inside the literal quotes, so a literal array is one quoted
    // bracketed string, the same shape as emptyArray.
    return this.literalQuote() + "[";
  }

  public String literalArrayEnd() {
    return "]" + this.literalQuote();
  }

  /**
   * Aggregates the values into a bracketed, comma-separated string ordered by the index column.
   */
  public List<ISqlPart> generateArrayAgg(
      SqlPartPlaceholder indexColumn,
      SqlPartPlaceholder valueColumn,
      @Nullable ExtendedContentType resultVectorType)
      throws FeatureNotSupportedBySqlDialectException {
    // A null result type or any type outside FLOAT_TYPES takes the plain path with no text
    // conversion.
    if (resultVectorType != null && FLOAT_TYPES.contains(resultVectorType)) {
      return buildFloatVectorWithStringAgg(indexColumn, valueColumn);
    } else {
      return buildVectorWithStringAgg(indexColumn, valueColumn);
    }
  }

  private static List<ISqlPart> buildVectorWithStringAgg(
      SqlPartPlaceholder indexColumn, SqlPartPlaceholder valueColumn) {
    return doBuildVectorWithStringAgg(indexColumn, valueColumn);
  }

  private static List<ISqlPart> buildFloatVectorWithStringAgg(
      SqlPartPlaceholder indexColumn, SqlPartPlaceholder valueColumn) {
    // The generic aggregation is built around a fresh placeholder, which is then replaced by the
    // CONVERT expression, so the STRING_AGG text is written in one place only.
    final SqlPartPlaceholder convertedValue = new SqlPartPlaceholder();
    return SqlGenerationUtil.replacePlaceholder(
        doBuildVectorWithStringAgg(indexColumn, convertedValue),
        convertedValue,
        wrapFieldInExplicitConvertFunction(valueColumn));
  }

  private static List<ISqlPart> doBuildVectorWithStringAgg(
      SqlPartPlaceholder indexColumn, SqlPartPlaceholder valueColumn) {
    // For value v and index i this yields CONCAT('[', STRING_AGG(v, ',') WITHIN GROUP (ORDER BY i
    // ASC), ']'); values 30, 10 and 20 at indexes 2, 0 and 1 give '[10,20,30]'.
    return List.of(
        new SqlPartString(ARRAY_AGG_PREFIX),
        valueColumn,
        new SqlPartString(ARRAY_AGG_MID),
        indexColumn,
        new SqlPartString(ARRAY_AGG_SUFFIX));
  }

  private static List<ISqlPart> wrapFieldInExplicitConvertFunction(
      SqlPartPlaceholder valueColumn) {
    // Style 3 writes the float with enough digits to round-trip, and the outer cast to
    // NVARCHAR(MAX) lets STRING_AGG return more than the non-MAX length limit.
    return List.of(
        new SqlPartString("CONVERT(NVARCHAR(MAX), CONVERT(NVARCHAR(4000), "),
        valueColumn,
        new SqlPartString(", 3))"));
  }

  private static final String BIT_TYPE = "bit";
  private static final String FLOAT_TYPE = "float";
  private static final String STRING_TYPE = "nvarchar(4000)";
  private static final String ARRAY_TYPE = "nvarchar(MAX)";
  private static final String DATETIME_OFFSET_TYPE = "datetimeoffset";
  /**
   * These three are package-visible so TransactTypeMatcher can match the type names the driver
   * reports.
   */
  static final String SMALLDATETIME_TYPE = "smalldatetime";
  static final String DATETIME_TYPE = "datetime";
  static final String DATETIME2_TYPE = "datetime2";
  private static final String IF_FUNCTION = "IIF(";
  private static final String IS_NULL_FUNCTION = "ISNULL";
  private static final String VAR_POP_FUNCTION = "VARP(";
  private static final String LOG_FUNCTION = "LOG(";
  private static final String TOP_KEYWORD = "TOP";
  private static final String EMPTY_ARRAY = "'[]'";
  /**
   * Only double and float arrays take the explicit CONVERT path in generateArrayAgg.
   */
  private static final Set<ExtendedContentType> FLOAT_TYPES =
      Set.of(ExtendedContentType.DOUBLE_ARRAY, ExtendedContentType.FLOAT_ARRAY);
  private static final String ARRAY_AGG_PREFIX = "CONCAT('[', STRING_AGG(";
  private static final String ARRAY_AGG_MID = ", ',') WITHIN GROUP (ORDER BY ";
  private static final String ARRAY_AGG_SUFFIX = " ASC), ']')";
}
