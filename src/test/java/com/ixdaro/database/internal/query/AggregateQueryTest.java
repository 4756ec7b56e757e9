/*
 * Checks the builder of aggregate queries: the defaults it fills in, the describe text, and the
 * argument checks run by build.
 */
package com.ixdaro.database.internal.query;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixdaro.database.api.query.AliasedField;
import com.ixdaro.database.api.schema.FieldPath;
import com.selsaren.store.part.impl.AdaptivePartitioning;
import com.selsaren.store.part.impl.ConstantPartitioning;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.Test;

class AggregateQueryTest {

  static final List<AliasedField> GROUP_BY =
      List.of(new AliasedField(FieldPath.of("a"), "aa"), new AliasedField(FieldPath.of("b"), "bb"));

  @Test
  void buildAppliesDefaultsValidatesAndDescribes() {
    // Only the base table and aggregations are set; chunk size defaults to 1024, partitioning to
    // the constant one, and group-by and tags to empty.
    final AggregateQuery query = AggregateQuery.builder().baseTable("t").aggregations(List.of()).build();
    assertEquals(1024, query.getChunkSize());
    assertSame(ConstantPartitioning.INSTANCE, query.getPartitioning());
    assertEquals(List.of(), query.getGroupByFields());
    assertEquals(Map.of(), query.getQueryTags());

    // The builder is shared below, so each step keeps the values set before it.
    final AggregateQuery.AggregateQueryBuilder builder =
        query.toBuilder().groupByFields(GROUP_BY).partitioning(new AdaptivePartitioning(new int[] {1}));
    // The description lists the group-by fields by their alias.
    assertTrue(builder.build().describe().contains("(bb), chunkSize=1024"));
    // A chunk size of 0 is refused.
    assertThrows(IllegalArgumentException.class, () -> builder.chunkSize(0).build());
    // With chunk size 1, an adaptive partitioning over 2 is refused, while one over 1 was accepted
    // with the default size.
    assertThrows(IllegalArgumentException.class,
        () -> builder.chunkSize(1).partitioning(new AdaptivePartitioning(new int[] {2})).build());
    // A null base table fails with NullPointerException.
    assertThrows(NullPointerException.class, () -> builder.baseTable(null).build());
  }
}
