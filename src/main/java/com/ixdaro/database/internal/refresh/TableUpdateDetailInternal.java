/*
 * Holds the change to one table as an immutable value: its name, kind of change and row condition.
 */
package com.ixdaro.database.internal.refresh;

import com.ixdaro.database.internal.refresh.condition.IColumnConditionInternal;

import lombok.Value;

@Value
public class TableUpdateDetailInternal {

  String tableName;

  ChangeTypeInternal changeType;

  IColumnConditionInternal columnCondition;
}
