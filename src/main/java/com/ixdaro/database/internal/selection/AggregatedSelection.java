/*
 * Immutable description of an aggregate query: base store, group-by fields, aggregated elements
 * and filter condition. Lombok's @NonNull makes the generated constructor reject null for any of
 * them.
 */
package com.ixdaro.database.internal.selection;

import com.ixdaro.database.api.query.AliasedField;
import com.ixdaro.tech.core.api.filtering.ICondition;
import com.selsaren.pivot.agg.IAggregatedElement;

import java.util.List;

import lombok.Data;
import lombok.NonNull;

@Data
public final class AggregatedSelection implements IAggregatedSelection {

  @NonNull private final String baseStore;

  @NonNull private final List<AliasedField> groupByFields;

  @NonNull private final List<IAggregatedElement> aggregatedElements;

  @NonNull private final ICondition condition;
}
