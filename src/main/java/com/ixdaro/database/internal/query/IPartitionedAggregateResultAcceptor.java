package com.ixdaro.database.internal.query;

/** Accepts the aggregate results of a query, partition by partition. */
public interface IPartitionedAggregateResultAcceptor {

  boolean acceptBatchResults();

  void onResult(int partitionId, IAggregateQueryResult result);

  void complete();

  void completeExceptionally(Throwable ex);
}
