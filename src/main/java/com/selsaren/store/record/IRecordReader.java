package com.selsaren.store.record;

/** Reads the fields of one record. */
public interface IRecordReader {

  /** @return the format of the record */
  IRecordFormat getFormat();

  Object read(int fieldIndex);

  boolean readBoolean(int fieldIndex);

  int readInt(int fieldIndex);

  long readLong(int fieldIndex);

  float readFloat(int fieldIndex);

  double readDouble(int fieldIndex);
}
