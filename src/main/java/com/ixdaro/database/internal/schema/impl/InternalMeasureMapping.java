package com.ixdaro.database.internal.schema.impl;

import com.ixdaro.database.api.schema.FieldPath;
import com.ixdaro.database.internal.schema.DeprecatedDatabaseApi;
import com.selsaren.pivot.agg.IAggregatedElement;

import java.util.List;
import java.util.stream.Collectors;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * Lombok derives equals and hashCode from all three fields; the private constructor means
 * instances come only from the static factories.
 */
@Data
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public final class InternalMeasureMapping {

  /** The qfs aggregation key. */
  private final String aggregationKey;

  /**
   * Order matters: these are compared in sequence against the aggregated element's field names.
   */
  private final List<FieldPath> originFields;

  /**
   * The fields holding the aggregated values in the view.
   *
   * <p>There can be more of them than {@link #originFields}, as for an average that also stores
   * its sum.
   */
  private final List<FieldPath> targetFields;

  public boolean hasSameKey(IAggregatedElement agg) {
    return aggregationKey.equals(agg.getAggregationFunction().key());
  }

  public boolean hasSameFields(IAggregatedElement agg) {
    final List<String> mappingExpressions =
        originFields.stream().map(DeprecatedDatabaseApi::getExpression).collect(Collectors.toUnmodifiableList());
    // List.equals checks order and size, so the same fields in another order do not match.
    return mappingExpressions.equals(agg.getFieldNames());
  }

  /** Returns {@code true} if this mapping matches the underlying {@link IAggregatedElement}. */
  public boolean matches(final IAggregatedElement agg) {
    // The key is checked first, so the field expression list is built only when the key already
    // matches.
    return hasSameKey(agg) && hasSameFields(agg);
  }

  /**
   * Creates a new count measure.
   *
   * @param targetColumnName name of the measure in qfs
   */
  public static InternalMeasureMapping count(final FieldPath targetColumnName) {
    // COUNT reads the "contributors" field instead of a caller-supplied column.
    return agg(
        "COUNT", List.of(FieldPath.of("contributors")), List.of(targetColumnName));
  }

  /**
   * Creates a new sum measure.
   *
   * @param originField the SQL name of the column to apply this {@code SUM}
   */
  public static InternalMeasureMapping sum(
      final FieldPath originField, final FieldPath targetColumnName) {
    return singleFieldAgg("SUM", originField, targetColumnName);
  }

  /**
   * Creates a new minimum measure.
   *
   * @param originField the SQL name of the column to apply this {@code MIN}
   */
  public static InternalMeasureMapping min(
      final FieldPath originField, final FieldPath targetColumnName) {
    return singleFieldAgg("MIN", originField, targetColumnName);
  }

  /**
   * Creates a new maximum measure.
   *
   * @param originField the SQL name of the column to apply this {@code MAX}
   */
  public static InternalMeasureMapping max(
      final FieldPath originField, final FieldPath targetColumnName) {
    return singleFieldAgg("MAX", originField, targetColumnName);
  }

  /**
   * Creates a new average measure.
   *
   * @param originField the SQL name of the column to apply this {@code AVG}
   */
  public static InternalMeasureMapping avg(
      final FieldPath originField, FieldPath targetSumField, final FieldPath targetColumnName) {
    // Two targets, with the sum field first and then the average column, the reverse of the
    // parameter order.
    return agg(
        "AVG",
        List.of(originField),
        List.of(targetSumField, targetColumnName));
  }

  public static InternalMeasureMapping sumProduct(List<FieldPath> originFields, FieldPath targetColumnName) {
    return agg(
        "SUM_PRODUCT",
        originFields,
        List.of(targetColumnName));
  }

  /**
   * Create a new aggregation corresponding to the passed fields.
   *
   * @param aggregationKey the QFS aggregation function to use to aggregate the value of the fields
   * @param targetFields the expressions of the columns holding the aggregated values in the view
   * @return a measure mapping corresponding to the specification
   * @see #matches(IAggregatedElement)
   */
  public static InternalMeasureMapping agg(
      final String aggregationKey,
      final List<FieldPath> originFields,
      final List<FieldPath> targetFields) {
    // The lists are stored as passed, so callers should not change them afterwards.
    return new InternalMeasureMapping(aggregationKey, originFields, targetFields);
  }

  private static InternalMeasureMapping singleFieldAgg(
      final String aggregationKey, final FieldPath originField, final FieldPath targetColumnName) {
    return agg(aggregationKey, List.of(originField), List.of(targetColumnName));
  }
}
