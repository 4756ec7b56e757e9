/*
 * COUNT ignores source values: each raw source row adds one to a long aggregate, and already
 * counted rows are merged by adding their counts. The function reports TYPE_LONG whatever the
 * source type, and its aggregation binds either raw rows or count rows to a destination held in
 * long chunks.
 */
package com.selsaren.agg.impl;

import com.selsaren.agg.IAggregation;
import com.selsaren.agg.IAggregationBinding;
import com.selsaren.chunk.IAllocationSettings;
import com.selsaren.chunk.IArray;
import com.selsaren.chunk.IArrayReader;
import com.selsaren.store.IChunkFactory;
import com.selsaren.store.Types;
import com.selsaren.store.impl.ChunkFactory;

/**
 * COUNT aggregation function: the number of source rows aggregated, as a long.
 */
public class CountFunction extends AAggregationFunction {

    private static final long serialVersionUID = 1L;

    /** Unique function key */
    public static final String PLUGIN_KEY = "COUNT";

    public CountFunction() {
        super(PLUGIN_KEY);
    }

    @Override
    public int getAggregatedType(final int sourceFieldType) {
        // The source type is ignored, since only rows are counted.
        return Types.TYPE_LONG;
    }

    @Override
    public IAggregation createAggregation(final String underlyingField, final int sourceFieldType) {
        return new CountAggregation(underlyingField);
    }

    /** Counts the rows, whatever their values: a source may be null. */
    public static class CountAggregation extends AAggregation {

        private static final long serialVersionUID = 1L;

        public CountAggregation(final String field) {
            super(field, Types.TYPE_LONG);
        }

        @Override
        public IAggregationBinding bindSource(final IArrayReader source, final IArray destination) {
            return new IAggregationBinding() {
                @Override
                public void copy(final int sourceRow, final int destinationRow) {
                    // Starts a fresh aggregate at 1 for this one row, replacing whatever the
                    // destination row held.
                    destination.writeLong(destinationRow, 1L);
                }

                @Override
                public void aggregate(final int sourceRow, final int destinationRow) {
                    // Reads then rewrites the destination, so the row must already hold a count
                    // from copy or from the zero-filled chunk; e.g. 3 becomes 4.
                    destination.writeLong(destinationRow, destination.readLong(destinationRow) + 1L);
                }
            };
        }

        @Override
        public IAggregationBinding bindAggregates(final IArrayReader source, final IArray destination) {
            return new IAggregationBinding() {
                @Override
                public void copy(final int sourceRow, final int destinationRow) {
                    // The source row is already a count, e.g. 5 rows counted elsewhere, and
                    // replaces the destination value.
                    destination.writeLong(destinationRow, source.readLong(sourceRow));
                }

                @Override
                public void aggregate(final int sourceRow, final int destinationRow) {
                    // Counts add up: a destination holding 3 and a source holding 5 gives 8.
                    destination.writeLong(destinationRow, destination.readLong(destinationRow) + source.readLong(sourceRow));
                }
            };
        }

        /** Long chunks, filled with 0. */
        @Override
        public <K> IChunkFactory<K> createChunkFactory(final boolean isTransient, final IAllocationSettings allocationSettings) {
            return new ChunkFactory<>(isTransient, allocationSettings, (allocator, settings, size) -> allocator.allocateChunkLong(size, false));
        }
    }
}
