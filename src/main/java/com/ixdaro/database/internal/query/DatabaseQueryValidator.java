package com.ixdaro.database.internal.query;

/** Validates the queries before they run. */
public class DatabaseQueryValidator {

  private DatabaseQueryValidator() {}

  /**
   * Checks that the chunk size is positive and that the partitioning uses group-by fields only:
   * its field indexes are positions in the group-by fields.
   */
  public static void validateAggregateQuery(final AggregateQuery query) {
    if (query.getChunkSize() <= 0) {
      throw new IllegalArgumentException(
          "The chunk size of a query must be positive, was " + query.getChunkSize());
    }
    final int groupByCount = query.getGroupByFields().size();
    for (final int field : query.getPartitioning().getPartitioningFields()) {
      if (field >= groupByCount) {
        throw new IllegalArgumentException(
            "The partitioning field " + field + " is not one of the " + groupByCount
                + " group-by fields of the query on " + query.getBaseTable());
      }
    }
  }
}
