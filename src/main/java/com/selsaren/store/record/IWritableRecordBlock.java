package com.selsaren.store.record;

/** A record block that can be written. */
public interface IWritableRecordBlock<R extends IRecordReader> extends IRecordBlock<R> {

  /** Makes sure the block can hold {@code capacity} records. */
  void ensureCapacity(int capacity);

  int getCapacity();

  /** Empties the block. */
  void clear();

  /** Copies the {@code sourceFields} of a record into the {@code toFields} of a record of the block. */
  void copy(IRecordReader sourceRecord, int[] sourceFields, int recordIndex, int[] toFields);

  void writeStarted(int recordIndex);

  void writeComplete(int recordIndex);

  void write(int recordIndex, int fieldIndex, Object value);

  void writeBoolean(int recordIndex, int fieldIndex, boolean value);

  void writeInt(int recordIndex, int fieldIndex, int value);

  void writeLong(int recordIndex, int fieldIndex, long value);

  void writeFloat(int recordIndex, int fieldIndex, float value);

  void writeDouble(int recordIndex, int fieldIndex, double value);

  /** @return {@code true} if the block must not be written nor cleared any more */
  default boolean isImmutable() {
    return false;
  }
}
