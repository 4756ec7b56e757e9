package com.selsaren.store.record.impl;

import com.selsaren.store.record.IRecordBlock;
import com.selsaren.store.record.IRecordReader;

import java.util.List;

/** Base of the record blocks: the columns are the fields of the record format. */
public abstract class ARecordBlock<R extends IRecordReader> implements IRecordBlock<R> {

  protected ARecordBlock() {}

  @Override
  public List<String> getColumnNames() {
    return getRecordFormat().getFieldNames();
  }

  @Override
  public int getColumnIndex(final String columnName) {
    return getRecordFormat().getFieldIndex(columnName);
  }
}
