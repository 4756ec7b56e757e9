package com.selsaren.store.impl;

import com.selsaren.chunk.IChunk;
import com.selsaren.chunk.impl.Chunks;
import com.selsaren.store.record.IRecordFormat;
import com.selsaren.store.record.IRecordReader;
import com.selsaren.store.record.IWritableRecordBlock;
import com.selsaren.store.record.impl.ARecordBlock;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * A writable record block holding one chunk per field, the chunks all of the block's capacity.
 *
 * <p>A reader that keeps the block past its callback makes it {@link #makeImmutable() immutable}:
 * a forwarder then leaves it as it is and writes into a new block.
 */
public class ChunkSetRecordBlock extends ARecordBlock<IRecordReader>
    implements IWritableRecordBlock<IRecordReader> {

  protected final IRecordFormat format;

  protected final int chunkSize;

  protected final IChunk<?>[] columns;

  protected int size = 0;

  protected boolean immutable = false;

  public ChunkSetRecordBlock(final IRecordFormat format, final int chunkSize) {
    this.format = format;
    this.chunkSize = chunkSize;
    this.columns = new IChunk<?>[format.getFieldCount()];
    for (int i = 0; i < columns.length; i++) {
      columns[i] = Chunks.transientAllocator().allocateChunk(format.getType(i), chunkSize);
    }
  }

  /** Marks the block as kept by a reader: it is written no more. */
  public void makeImmutable() {
    this.immutable = true;
  }

  @Override
  public boolean isImmutable() {
    return immutable;
  }

  @Override
  public int size() {
    return size;
  }

  @Override
  public IRecordFormat getRecordFormat() {
    return format;
  }

  @Override
  public IChunk<?> getColumn(final int columnIndex) {
    return columns[columnIndex];
  }

  @Override
  public void ensureCapacity(final int capacity) {
    if (capacity > chunkSize) {
      throw new IllegalArgumentException("Cannot exceed the capacity of " + chunkSize);
    }
  }

  @Override
  public int getCapacity() {
    return chunkSize;
  }

  @Override
  public void clear() {
    size = 0;
  }

  @Override
  public void copy(
      final IRecordReader sourceRecord,
      final int[] sourceFields,
      final int recordIndex,
      final int[] toFields) {
    for (int i = 0; i < sourceFields.length; i++) {
      write(recordIndex, toFields[i], sourceRecord.read(sourceFields[i]));
    }
  }

  @Override
  public void writeStarted(final int recordIndex) {
    // Nothing to prepare: the chunks are allocated at full capacity
  }

  @Override
  public void writeComplete(final int recordIndex) {
    if (size <= recordIndex) {
      size = recordIndex + 1;
    }
  }

  @Override
  public boolean isNull(final int recordIndex, final int fieldIndex) {
    return columns[fieldIndex].isNull(recordIndex);
  }

  @Override
  public Object read(final int recordIndex, final int fieldIndex) {
    return columns[fieldIndex].read(recordIndex);
  }

  @Override
  public boolean readBoolean(final int recordIndex, final int fieldIndex) {
    return columns[fieldIndex].readBoolean(recordIndex);
  }

  @Override
  public int readInt(final int recordIndex, final int fieldIndex) {
    return columns[fieldIndex].readInt(recordIndex);
  }

  @Override
  public long readLong(final int recordIndex, final int fieldIndex) {
    return columns[fieldIndex].readLong(recordIndex);
  }

  @Override
  public double readDouble(final int recordIndex, final int fieldIndex) {
    return columns[fieldIndex].readDouble(recordIndex);
  }

  @Override
  public float readFloat(final int recordIndex, final int fieldIndex) {
    return columns[fieldIndex].readFloat(recordIndex);
  }

  @Override
  public void write(final int recordIndex, final int fieldIndex, final Object value) {
    columns[fieldIndex].write(recordIndex, value);
  }

  @Override
  public void writeBoolean(final int recordIndex, final int fieldIndex, final boolean value) {
    columns[fieldIndex].writeBoolean(recordIndex, value);
  }

  @Override
  public void writeInt(final int recordIndex, final int fieldIndex, final int value) {
    columns[fieldIndex].writeInt(recordIndex, value);
  }

  @Override
  public void writeLong(final int recordIndex, final int fieldIndex, final long value) {
    columns[fieldIndex].writeLong(recordIndex, value);
  }

  @Override
  public void writeFloat(final int recordIndex, final int fieldIndex, final float value) {
    columns[fieldIndex].writeFloat(recordIndex, value);
  }

  @Override
  public void writeDouble(final int recordIndex, final int fieldIndex, final double value) {
    columns[fieldIndex].writeDouble(recordIndex, value);
  }

  @Override
  public Iterator<IRecordReader> iterator() {
    return new Iterator<>() {
      int position = 0;

      @Override
      public boolean hasNext() {
        return position < size;
      }

      @Override
      public IRecordReader next() {
        if (!hasNext()) {
          throw new NoSuchElementException();
        }
        return new RowReader(position++);
      }
    };
  }

  /** Reads one row of the block. */
  protected class RowReader implements IRecordReader {

    protected final int row;

    protected RowReader(final int row) {
      this.row = row;
    }

    @Override
    public IRecordFormat getFormat() {
      return format;
    }

    @Override
    public Object read(final int fieldIndex) {
      return ChunkSetRecordBlock.this.read(row, fieldIndex);
    }

    @Override
    public boolean readBoolean(final int fieldIndex) {
      return ChunkSetRecordBlock.this.readBoolean(row, fieldIndex);
    }

    @Override
    public int readInt(final int fieldIndex) {
      return ChunkSetRecordBlock.this.readInt(row, fieldIndex);
    }

    @Override
    public long readLong(final int fieldIndex) {
      return ChunkSetRecordBlock.this.readLong(row, fieldIndex);
    }

    @Override
    public float readFloat(final int fieldIndex) {
      return ChunkSetRecordBlock.this.readFloat(row, fieldIndex);
    }

    @Override
    public double readDouble(final int fieldIndex) {
      return ChunkSetRecordBlock.this.readDouble(row, fieldIndex);
    }
  }
}
