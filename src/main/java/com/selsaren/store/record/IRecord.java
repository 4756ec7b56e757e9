package com.selsaren.store.record;

/** A record: the values of the fields of a {@link IRecordFormat}, by field id. */
public interface IRecord {

  /**
   * @param fieldId Field id
   * @return the value of the field
   */
  Object read(int fieldId);
}
