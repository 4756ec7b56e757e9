package com.ixdaro.database.internal.refresh;

import com.ixdaro.database.internal.schema.IInternalDatabaseVersion;

/** A basic API to handle a datacontainer transaction, committed or rolled back explicitly. */
public interface IOpenedTransaction<V extends IInternalDatabaseVersion> {

  /** Commits the new data into the datacontainer. */
  void commit();

  /** Rolls back all data changes done throughout the data transaction. */
  void rollback();

  /**
   * The branch is read from the new version's epoch, so it follows that version.
   */
  default String getBranch() {
    return this.getNewVersion().getEpoch().getBranch();
  }

  UnpublishedVersion<V> getNewVersion();

  /**
   * Trigger the refresh behaviour on the datacontainer resources accessible within the {@link
   * #getNewVersion()}.
   */
  void pullNewVersionWithSnapshotRefresh();

  /**
   * Trigger the refresh behaviour on the datacontainer resources accessible within the {@link
   * #getNewVersion()}, based on the provided change description.
   */
  void pullNewVersion(ChangeDescriptionInternal changeDescription, boolean refresh);

  /**
   * Triggers the refresh behaviour on the resources accessible within the {@link #getNewVersion()}
   * of the datacontainer based on the provided ChangeDescription information.
   */
  default void pullNewVersion(ChangeDescriptionInternal hint) {
    // Refreshing is the default; only the two-argument form can turn it off.
    this.pullNewVersion(hint, true);
  }
}
