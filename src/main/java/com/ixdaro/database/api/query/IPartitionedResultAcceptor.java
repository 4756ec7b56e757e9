package com.ixdaro.database.api.query;

import com.selsaren.store.query.ICursor;

/** Accepts the records of a query, partition by partition, through cursors. */
public interface IPartitionedResultAcceptor {

  boolean acceptBatchResults();

  void onResult(int partitionId, ICursor result);

  void complete();

  void completeExceptionally(Throwable ex);
}
