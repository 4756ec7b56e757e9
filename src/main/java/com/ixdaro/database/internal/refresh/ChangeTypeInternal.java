package com.ixdaro.database.internal.refresh;

/** Describe various type of changes that can be performed during refresh. */
public enum ChangeTypeInternal {
  /** A change where the conditions implies new rows into the table. */
  ADD_ROWS,
  /**
   * A change where the conditions implies an update of some rows of the table, both adding or
   * removing rows.
   */
  UPDATE_ROWS,
  /** A change where the conditions implies removal of rows from the table. */
  REMOVE_ROWS,
  /** A change combining several kinds of row changes. */
  MIXED_CHANGES
}
