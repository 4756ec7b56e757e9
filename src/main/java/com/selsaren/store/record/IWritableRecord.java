package com.selsaren.store.record;

/** A record whose values can be written. */
public interface IWritableRecord extends IRecord {

  /**
   * @param fieldId Field id
   * @param value the new value of the field
   */
  void write(int fieldId, Object value);
}
