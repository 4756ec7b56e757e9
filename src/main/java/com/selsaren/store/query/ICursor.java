package com.selsaren.store.query;

import com.selsaren.store.record.IRecordFormat;
import com.selsaren.store.record.IRecordReader;

/** A cursor over the records of a query result. */
public interface ICursor {

  /** @return {@code true} if there is a record after the current one; the cursor does not move */
  boolean hasNext();

  /** Moves to the next record; @return {@code true} if there is a current record */
  boolean next();

  /** @return the current record */
  IRecordReader getRecord();

  IRecordFormat getRecordFormat();
}
