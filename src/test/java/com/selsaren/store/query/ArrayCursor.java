/*
 * Serves a fixed array of rows one at a time and acts as both cursor and current record: next
 * moves the shared row index, and every read takes the value at a field position of the current
 * row.
 */
package com.selsaren.store.query;

import com.selsaren.store.record.IRecordFormat;
import com.selsaren.store.record.IRecordReader;

/** A cursor of the tests over rows of values: it is itself the current record, in its format. */
public class ArrayCursor implements ICursor, IRecordReader {

  final IRecordFormat format;
  final Object[][] rows;
  /**
   * -1 means before the first row, so a read before the first next fails with an index out of
   * bounds.
   */
  int current = -1;

  public ArrayCursor(IRecordFormat format, Object[]... rows) {
    this.format = format;
    this.rows = rows;
  }

  @Override
  public boolean hasNext() {
    // Checks the row after the current one without moving.
    return current + 1 < rows.length;
  }

  @Override
  public boolean next() {
    // The index grows even past the end, so after next returns false every read fails.
    return ++current < rows.length;
  }

  @Override
  public IRecordReader getRecord() {
    return this;
  }

  @Override
  public IRecordFormat getRecordFormat() {
    return format;
  }

  @Override
  public IRecordFormat getFormat() {
    return format;
  }

  @Override
  public Object read(int field) {
    return rows[current][field];
  }

  @Override
  public boolean readBoolean(int field) {
    // The casts unbox, so a null value throws NullPointerException and a value of another type
    // throws ClassCastException.
    return (Boolean) read(field);
  }

  @Override
  public int readInt(int field) {
    // Any Number is accepted and converted, for example a Double 2.7 reads as 2.
    return ((Number) read(field)).intValue();
  }

  @Override
  public long readLong(int field) {
    return ((Number) read(field)).longValue();
  }

  @Override
  public float readFloat(int field) {
    return ((Number) read(field)).floatValue();
  }

  @Override
  public double readDouble(int field) {
    return ((Number) read(field)).doubleValue();
  }
}
