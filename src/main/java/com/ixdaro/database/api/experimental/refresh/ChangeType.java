package com.ixdaro.database.api.experimental.refresh;

/** The kinds of change a table update describes. */
public enum ChangeType {
  ADD_ROWS,
  UPDATE_ROWS,
  REMOVE_ROWS,
  MIXED_CHANGES,
  ADD_ROWS_WITH_DIRTY_CONDITION,
  REMOVE_ROWS_WITH_DIRTY_CONDITION
}
