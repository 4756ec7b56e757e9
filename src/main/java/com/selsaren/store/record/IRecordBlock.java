package com.selsaren.store.record;

import com.selsaren.chunk.IChunk;

import java.util.List;

/** A block of records stored column by column. */
public interface IRecordBlock<R extends IRecordReader> extends Iterable<R> {

  /** @return the number of records in the block */
  int size();

  IRecordFormat getRecordFormat();

  List<String> getColumnNames();

  /** @return the index of the column, {@code -1} if there is none of that name */
  int getColumnIndex(String columnName);

  IChunk<?> getColumn(int columnIndex);

  boolean isNull(int recordIndex, int fieldIndex);

  Object read(int recordIndex, int fieldIndex);

  boolean readBoolean(int recordIndex, int fieldIndex);

  int readInt(int recordIndex, int fieldIndex);

  long readLong(int recordIndex, int fieldIndex);

  double readDouble(int recordIndex, int fieldIndex);

  float readFloat(int recordIndex, int fieldIndex);
}
