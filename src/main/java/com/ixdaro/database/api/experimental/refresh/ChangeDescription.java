package com.ixdaro.database.api.experimental.refresh;

import java.util.List;

import lombok.Value;

/** The changes of the external database to pull, table by table. */
@Value
public class ChangeDescription {

  List<TableUpdateDetail> updates;
}
