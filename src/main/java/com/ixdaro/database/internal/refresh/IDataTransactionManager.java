package com.ixdaro.database.internal.refresh;

import com.ixdaro.database.internal.schema.IInternalDatabaseVersion;
import com.selsaren.multiversion.IEpoch;

import java.util.concurrent.CompletableFuture;

/**
 * API in charge of managing data transaction, with the following features in mind:
 *
 * <ul>
 *   <li>Open a new data transaction on a particular branch
 *   <li>Trigger commit on the featured branch
 *   <li>Roll back whatever has been changed within the opened transaction
 * </ul>
 *
 * @param <V> Version of database.
 */
public interface IDataTransactionManager<V extends IInternalDatabaseVersion> {
  IOpenedTransaction<V> startTransactionOnBranch(String branch);

  void commitTransaction();

  void rollbackTransaction();

  IOpenedTransaction<V> getCurrentTransaction();

  default void refresh() {
    // Opened outside the try because a failed start leaves no transaction to roll back.
    IOpenedTransaction<V> transaction = this.startTransactionOnBranch(IEpoch.MASTER_BRANCH_NAME);
    try {
      transaction.pullNewVersionWithSnapshotRefresh();
      transaction.commit();
    } catch (Exception e) {
      transaction.rollback();
      throw e;
    }
  }

  default CompletableFuture<Void> refreshV2() {
    // With no executor given, this runs on the common ForkJoinPool; a failure rolls back and
    // completes the future exceptionally.
    return CompletableFuture.runAsync(
        () -> {
          IOpenedTransaction<V> transaction =
              this.startTransactionOnBranch(IEpoch.MASTER_BRANCH_NAME);
          try {
            // The pull must precede the commit so the committed version holds the refreshed
            // snapshot.
            transaction.pullNewVersionWithSnapshotRefresh();
            transaction.commit();
          } catch (Exception e) {
            transaction.rollback();
            throw e;
          }
        });
  }

  default void pullNewVersion(ChangeDescriptionInternal changeDescription) {
    IOpenedTransaction<V> transaction = this.startTransactionOnBranch(IEpoch.MASTER_BRANCH_NAME);
    try {
      // Uses the single-argument overload, which refreshes with the hint.
      transaction.pullNewVersion(changeDescription);
      transaction.commit();
    } catch (Exception e) {
      transaction.rollback();
      throw e;
    }
  }
}
