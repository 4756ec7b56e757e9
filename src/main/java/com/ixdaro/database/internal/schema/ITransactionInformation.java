package com.ixdaro.database.internal.schema;

/** Information on a data transaction. */
public interface ITransactionInformation {

  boolean isShadow();
}
