/*
 * Presents a read-only integer chunk view that adds a fixed offset to every value read from an
 * underlying integer chunk, so the underlying chunk holds the values shifted down by that offset.
 * Lookups go the other way, subtracting the offset from query values before handing them to the
 * underlying chunk. Writes and fills throw. Compress rebuilds the view around the compressed
 * underlying chunk and folds nested offsets together.
 */
package com.selsaren.chunk.impl;

import com.selsaren.chunk.IChunk;
import com.selsaren.chunk.IChunkInteger;
import com.selsaren.chunk.IRowMapping;
import com.selsaren.chunk.IWritableTable;
import com.selsaren.store.IChunkFactory;

import gnu.trove.set.TIntSet;
import gnu.trove.set.hash.TIntHashSet;

public class ChunkOffsetInteger extends AChunkOffset<Integer, IChunkInteger> implements IChunkInteger {

    protected final int offset;

    public ChunkOffsetInteger(IChunkInteger underlying, int offset) {
        super(underlying);
        this.offset = offset;
    }

    @Override
    protected Integer offsetObject(Object o) {
        if (o == null) {
            return null;
        }

        return offset((Integer) o);
    }

    @Override
    protected TIntSet offsetObjects(TIntSet values) {
        // Each query value is shifted by subtracting the offset; with offset 100, the set {105,
        // 110} becomes {5, 10}.
        TIntSet shifted = new TIntHashSet(values.size());
        values.forEach(value -> {
            shifted.add(offset(value));
            return true;
        });
        return shifted;
    }

    protected int offset(int o) {
        return o - offset;
    }

    @Override
    public Integer read(int index) {
        return offset + underlying.read(index);
    }

    @Override
    public int readInt(int index) {
        return offset + underlying.readInt(index);
    }

    @Override
    public long readLong(int index) {
        // Each wider read is the offset plus the underlying int, summed as an int and then widened
        // to the return type.
        return offset + underlying.readInt(index);
    }

    @Override
    public float readFloat(int index) {
        return offset + underlying.readInt(index);
    }

    @Override
    public double readDouble(int index) {
        return offset + underlying.readInt(index);
    }

    @Override
    public void write(int index, Object value) {
        throw new UnsupportedOperationException(READ_ONLY);
    }

    @Override
    public void writeInt(int index, int value) {
        throw new UnsupportedOperationException(READ_ONLY);
    }

    @Override
    public void transfer(IWritableTable destination, int destinationColumn, int[] rowsMapping, int numRows) {
        // rowsMapping holds interleaved (from, to) pairs, so it needs 2 * numRows entries. For {3,
        // 0, 7, 1} and numRows 2, row 3 goes to row 0 and row 7 goes to row 1, each value with the
        // offset applied.
        int j = 0;
        for (int i = 0; i < numRows; i++) {
            final int from = rowsMapping[j++];
            final int to = rowsMapping[j++];

            destination.writeInt(to, destinationColumn, readInt(from));
        }
    }

    @Override
    public boolean equals(int index, int value) {
        // Shifts the query value instead of reading and shifting the stored one; with offset 100,
        // asking for 105 checks whether the underlying chunk holds 5.
        return underlying.equals(index, offset(value));
    }

    @Override
    public IChunk<Integer> compress(
            IRowMapping rowMapping,
            int[] arrayMapping,
            int newChunkSize,
            IChunkFactory<Integer> defaultChunkCreator) {

        // compress the underlying chunk
        if (rowMapping == IdentityRowMapping.INSTANCE) {
            // An identity mapping moves no rows, so the view can be returned unchanged.
            return this;
        }

        final IChunk<Integer> compressedUnderlying = underlying.compress(rowMapping,
                arrayMapping,
                newChunkSize,
                defaultChunkCreator);

        if (compressedUnderlying instanceof SparseChunk<?, ?>) {
            IChunkInteger underlying = (IChunkInteger) ((SparseChunk) compressedUnderlying).getUnderlying();

            // Folds a nested offset view into one: an outer offset of 10 over an inner offset of 5
            // becomes a single view with offset 15 over the inner chunk.
            int offset = this.offset;
            if (underlying instanceof ChunkOffsetInteger) {
                offset += ((ChunkOffsetInteger) underlying).offset;
                underlying = ((ChunkOffsetInteger) underlying).underlying;
            }

            return new SparseChunk<>(new ChunkOffsetInteger(underlying, offset), rowMapping);
        } else if (compressedUnderlying instanceof ChunkSingleInteger) {
            // A constant underlying chunk becomes a constant chunk holding the offset value, for
            // example 100 + 5 = 105.
            return new ChunkSingleInteger(newChunkSize,
                    offset + ((ChunkSingleInteger) compressedUnderlying).value);
        } else {
            return new ChunkOffsetInteger((IChunkInteger) compressedUnderlying, offset);
        }
    }

    @Override
    public int getOrder() {
        return underlying.getOrder();
    }

    @Override
    public void fill(int value) {
        throw new UnsupportedOperationException(READ_ONLY);
    }
}
