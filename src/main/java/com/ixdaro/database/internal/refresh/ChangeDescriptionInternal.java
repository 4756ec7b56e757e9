/*
 * Converts a public ChangeDescription into its internal form, one TableUpdateDetailInternal per
 * table update, in the same order. Each keeps its table name and column condition and gets an
 * internal change type; the dirty-condition add and remove kinds fold into MIXED_CHANGES.
 */
package com.ixdaro.database.internal.refresh;

import com.ixdaro.database.api.experimental.refresh.ChangeDescription;
import com.ixdaro.database.internal.refresh.condition.IColumnConditionInternal;

import java.util.List;

import lombok.Data;

@Data
public class ChangeDescriptionInternal {

  private final List<TableUpdateDetailInternal> updates;

  public static ChangeDescriptionInternal from(ChangeDescription description) {
    var updates =
        description.getUpdates().stream()
            .map(
                update -> {
                  TableUpdateDetailInternal internal;
                  switch (update.getChangeType()) {
                    // Each branch casts the column condition, so a condition that does not
                    // implement IColumnConditionInternal fails here with a ClassCastException.
                    case ADD_ROWS -> {
                      internal =
                          new TableUpdateDetailInternal(
                              update.getTableName(),
                              ChangeTypeInternal.ADD_ROWS,
                              (IColumnConditionInternal) update.getColumnCondition());
                    }
                    case UPDATE_ROWS -> {
                      internal =
                          new TableUpdateDetailInternal(
                              update.getTableName(),
                              ChangeTypeInternal.UPDATE_ROWS,
                              (IColumnConditionInternal) update.getColumnCondition());
                    }
                    // Three public kinds collapse into one internal kind, so the internal form can
                    // no longer tell them apart.
                    case MIXED_CHANGES, ADD_ROWS_WITH_DIRTY_CONDITION, REMOVE_ROWS_WITH_DIRTY_CONDITION -> {
                      internal =
                          new TableUpdateDetailInternal(
                              update.getTableName(),
                              ChangeTypeInternal.MIXED_CHANGES,
                              (IColumnConditionInternal) update.getColumnCondition());
                    }
                    case REMOVE_ROWS -> {
                      internal =
                          new TableUpdateDetailInternal(
                              update.getTableName(),
                              ChangeTypeInternal.REMOVE_ROWS,
                              (IColumnConditionInternal) update.getColumnCondition());
                    }
                    // Any change type not listed above ends here with an error rather than a
                    // silent fallback.
                    default -> throw new IncompatibleClassChangeError();
                  }
                  return internal;
                })
            .toList();
    // Stream.toList yields an unmodifiable list, so the stored updates cannot be changed later.
    return new ChangeDescriptionInternal(updates);
  }
}
