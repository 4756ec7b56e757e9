package com.selsaren.store.record;

/** Receives the fields of a record transferred to it, between its start and its completion. */
public interface IRecordAcceptor {

  void transferStarted(int recordLength);

  void transferComplete();

  void write(int position, Object value);

  void writeBoolean(int position, boolean value);

  void writeInt(int position, int value);

  void writeLong(int position, long value);

  void writeFloat(int position, float value);

  void writeDouble(int position, double value);
}
