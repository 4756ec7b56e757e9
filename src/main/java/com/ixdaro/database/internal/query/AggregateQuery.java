package com.ixdaro.database.internal.query;

import com.ixdaro.database.api.query.AliasedField;
import com.ixdaro.tech.core.api.filtering.ICondition;
import com.selsaren.pivot.agg.IAggregatedElement;
import com.selsaren.store.part.INumaNodeSelector;
import com.selsaren.store.part.IPartitioning;
import com.selsaren.store.part.impl.ConstantPartitioning;

import java.util.List;
import java.util.Map;

import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;
import lombok.ToString;
import lombok.Value;

/**
 * Internal aggregate query. Besides the aggregations and the group by fields given via {@link
 * AliasedField}, it has an {@link IPartitioning} and an {@link INumaNodeSelector}.
 */
@Value
@Builder(builderClassName = "AggregateQueryBuilder", toBuilder = true)
public class AggregateQuery {

  /** The default group by fields. */
  private static final List<AliasedField> DEFAULT_GROUP_BY_FIELDS = List.of();

  /** The default partitioning. */
  private static final IPartitioning DEFAULT_PARTITIONING = ConstantPartitioning.INSTANCE;

  /** The default NUMA node selector. */
  private static final INumaNodeSelector DEFAULT_NUMA_SELECTOR = INumaNodeSelector.identity();

  /** The default chunk size. */
  private static final int DEFAULT_CHUNK_SIZE = 1024;

  /** The default query tags. */
  private static final Map<String, String> DEFAULT_QUERY_TAGS = Map.of();

  /** The name of the table the query runs on. */
  @NonNull private final String baseTable;

  /** The condition of the query. */
  private final ICondition condition;

  /** The aggregations to compute. */
  @NonNull
  private final List<? extends IAggregatedElement> aggregations;

  /** The fields to group by, with their aliases. */
  @Getter @Builder.Default private final List<AliasedField> groupByFields = DEFAULT_GROUP_BY_FIELDS;

  /** The partitioning of the query. */
  @Builder.Default private final IPartitioning partitioning = DEFAULT_PARTITIONING;

  /** The NUMA node selector of the query. */
  @ToString.Exclude
  @Builder.Default
  private final INumaNodeSelector numaNodeSelector = DEFAULT_NUMA_SELECTOR;

  /** The chunk size of the query. */
  @Builder.Default private final int chunkSize = DEFAULT_CHUNK_SIZE;

  /** The tags of the query. */
  @Getter @Builder.Default private final Map<String, String> queryTags = DEFAULT_QUERY_TAGS;

  /**
   * Returns a short description of the query, unlike the Lombok-generated toString method. The
   * partitioning is described using the aliases of the group by fields.
   */
  public String describe() {
    // Partitioning field indices are resolved as positions in groupByFields, so every index the
    // partitioning uses must be below groupByFields.size() or get() throws.
    return this.getClass().getSimpleName()
        + "(baseTable='"
        + baseTable
        + "'"
        + ", condition="
        + condition
        + ", aggregations="
        + aggregations
        + ", groupByFields="
        + groupByFields
        + ", partitioning="
        + this.partitioning.toHumanString(i -> this.groupByFields.get(i).getAlias())
        + ", chunkSize="
        + chunkSize
        + ", queryTags="
        + queryTags
        + ")";
  }

  /** Builder for {@link AggregateQuery}. */
  public static class AggregateQueryBuilder {

    /** Returns the base table name. */
    public String getBaseTable() {
      // Returns the value set so far, or null if it has not been set yet.
      return this.baseTable;
    }

    /** Returns the list of aggregations. */
    public List<? extends IAggregatedElement> getAggregations() {
      // Returns the value set so far, or null if it has not been set yet.
      return this.aggregations;
    }

    /** Returns the {@link AggregateQuery} built from the current parameters, once validated. */
    public AggregateQuery build() {
      // The argument order must follow the field declaration order of the all-args constructor.
      // Unset defaulted fields fall back to the same constants the field initialisers use. A null
      // baseTable or aggregations fails the Lombok null check here.
      final AggregateQuery query =
          new AggregateQuery(
              this.baseTable,
              this.condition,
              this.aggregations,
              this.groupByFields$set ? this.groupByFields$value : DEFAULT_GROUP_BY_FIELDS,
              this.partitioning$set ? this.partitioning$value : DEFAULT_PARTITIONING,
              this.numaNodeSelector$set ? this.numaNodeSelector$value : DEFAULT_NUMA_SELECTOR,
              this.chunkSize$set ? this.chunkSize$value : DEFAULT_CHUNK_SIZE,
              this.queryTags$set ? this.queryTags$value : DEFAULT_QUERY_TAGS);
      // Validation sees the query with defaults applied, so every instance from build(), including
      // via toBuilder(), has passed through it.
      DatabaseQueryValidator.validateAggregateQuery(query);
      return query;
    }
  }
}
