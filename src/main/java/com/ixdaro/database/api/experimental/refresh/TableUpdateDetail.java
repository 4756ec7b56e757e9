package com.ixdaro.database.api.experimental.refresh;

import com.ixdaro.database.api.experimental.refresh.condition.IColumnCondition;

import lombok.Value;

/** The change of one table: its name, the kind of change and the rows it touches. */
@Value
public class TableUpdateDetail {

  String tableName;

  ChangeType changeType;

  IColumnCondition columnCondition;
}
