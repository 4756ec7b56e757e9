package com.ixdaro.database.api.query;

import lombok.Value;

/** A query of the record of a table having a given key. */
@Value
public class GetByKeyQuery {

  String baseTable;

  Object[] key;
}
