/*
 * Presents a read-only long chunk view backed by an integer chunk, reading each stored int back as
 * the long offset plus that int. This lets long values that lie within int range of a base be kept
 * in int storage. Queries are shifted the other way, subtracting the offset and narrowing to int,
 * and a value whose shift leaves the int range matches nothing. Writes, fills and adds throw.
 * Compress runs the underlying int chunk through an int chunk factory before rebuilding the view.
 */
package com.selsaren.chunk.impl;

import com.selsaren.chunk.IChunk;
import com.selsaren.chunk.IChunkInteger;
import com.selsaren.chunk.IChunkLong;
import com.selsaren.chunk.IRowMapping;
import com.selsaren.chunk.IWritableTable;
import com.selsaren.store.IChunkFactory;
import com.selsaren.store.impl.ChunkFactory;

import gnu.trove.set.TIntSet;
import gnu.trove.set.hash.TIntHashSet;

public class ChunkOffsetLong extends AChunkOffset<Long, IChunkInteger> implements IChunkLong {

    protected final long offset;

    public ChunkOffsetLong(IChunkInteger underlying, long offset) {
        super(underlying);
        this.offset = offset;
    }

    @Override
    public boolean equals(int index, long value) {
        // The value is shifted into the int space of the underlying chunk before comparing; a
        // value whose shift does not fit in an int is not in the chunk.
        return value - offset == offset(value) && underlying.equals(index, offset(value));
    }

    @Override
    protected Integer offsetObject(Object o) {
        // A value whose shift does not fit in an int gives null: it matches no row.
        if (o == null || (Long) o - offset != offset((Long) o)) {
            return null;
        }

        return offset((Long) o);
    }

    @Override
    protected TIntSet offsetObjects(TIntSet values) {
        // The inputs are already ints and are widened to long for the subtraction; with offset
        // 1000, the set {1005} becomes {5}.
        TIntSet shifted = new TIntHashSet(values.size());
        values.forEach(value -> {
            shifted.add(offset(value));
            return true;
        });
        return shifted;
    }

    protected int offset(long o) {
        // Subtracts in long and then narrows to int, keeping only the low 32 bits; equals and
        // offsetObject compare against the unnarrowed difference to catch values that did not fit.
        return (int) (o - offset);
    }

    @Override
    public Long read(int index) {
        return offset + underlying.read(index);
    }

    @Override
    public long readLong(int index) {
        // The long offset makes the sum long arithmetic: an offset of 5000000000 plus a stored 7
        // reads as 5000000007.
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
    public void writeLong(int index, long value) {
        throw new UnsupportedOperationException(READ_ONLY);
    }

    @Override
    public void transfer(IWritableTable destination, int destinationColumn, int[] rowsMapping, int numRows) {
        // rowsMapping holds numRows interleaved (from, to) row pairs, and each value is written as
        // a long with the offset applied.
        int j = 0;
        for (int i = 0; i < numRows; i++) {
            final int from = rowsMapping[j++];
            final int to = rowsMapping[j++];

            destination.writeLong(to, destinationColumn, readLong(from));
        }
    }

    @Override
    public IChunk<Long> compress(
            IRowMapping rowMapping,
            int[] arrayMapping,
            int newChunkSize,
            IChunkFactory<Long> defaultChunkCreator) {

        // compress the underlying chunk
        if (rowMapping == IdentityRowMapping.INSTANCE) {
            // With an identity mapping no row moves, so the view is kept as it is.
            return this;
        }

        // The caller's factory makes long chunks, but the underlying data are ints, so an
        // equivalent factory is passed down instead. It produces non-nullable int chunks with the
        // same allocator, transient flag and settings.
        final IChunkFactory<Integer> intChunkFactory = new ChunkFactory<>(
                defaultChunkCreator.getChunkAllocator(),
                defaultChunkCreator.isTransient(),
                defaultChunkCreator.getAllocationSettings(),
                (alloc, settings, numElts) -> {
                    return alloc.allocateChunkInteger(numElts, false);
                }
        );

        final IChunk<Integer> compressedUnderlying = underlying.compress(rowMapping,
                arrayMapping,
                newChunkSize,
                intChunkFactory);

        if (compressedUnderlying instanceof SparseChunk<?, ?>) {
            IChunkInteger underlying = (IChunkInteger) ((SparseChunk) compressedUnderlying).getUnderlying();

            // A nested int offset view is folded in: a long offset of 1000 over an int offset of 5
            // becomes one long view with offset 1005 over the inner chunk.
            long offset = this.offset;
            if (underlying instanceof ChunkOffsetInteger) {
                offset += ((ChunkOffsetInteger) underlying).offset;
                underlying = ((ChunkOffsetInteger) underlying).underlying;
            }

            return new SparseChunk<>(new ChunkOffsetLong(underlying, offset), rowMapping);
        } else if (compressedUnderlying instanceof ChunkSingleInteger) {
            // A constant int result becomes a constant long chunk holding the long offset plus the
            // constant, computed in long.
            return new ChunkSingleLong(newChunkSize,
                    offset + ((ChunkSingleInteger) compressedUnderlying).value);
        } else {
            return new ChunkOffsetLong((IChunkInteger) compressedUnderlying, offset);
        }
    }

    @Override
    public void fill(long value) {
        throw new UnsupportedOperationException(READ_ONLY);
    }

    @Override
    public void addLong(int index, long value) {
        throw new UnsupportedOperationException(READ_ONLY);
    }

    public int getOrder() {
        return underlying.getOrder();
    }
}
