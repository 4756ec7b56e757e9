/*
 * Keeps one mutable history object per aggregate in object chunks. Raw source values are fed to a
 * history made by the function, while histories from other aggregates are cloned into empty rows
 * or merged into existing ones. The stored value is the history itself; computing the aggregated
 * value from it is left to the history's getContent.
 */
package com.selsaren.agg.impl;

import com.selsaren.agg.IAggregationBinding;
import com.selsaren.agg.IHistory;
import com.selsaren.agg.IHistoryAggregationFunction;
import com.selsaren.chunk.IAllocationSettings;
import com.selsaren.chunk.IArray;
import com.selsaren.chunk.IArrayReader;
import com.selsaren.store.IChunkFactory;
import com.selsaren.store.impl.ChunkFactory;

/**
 * Aggregation that keeps one {@link IHistory} per aggregate, null while nothing contributed.
 */
public class HistoryAggregation extends AAggregation {

    private static final long serialVersionUID = 1L;

    /** The function that creates the histories. */
    protected final IHistoryAggregationFunction function;
    /** The type of the source field. */
    protected final int sourceType;

    /**
     * The aggregated type is passed in rather than derived, and only tells callers what the
     * histories' content holds.
     */
    public HistoryAggregation(final String field,
            final IHistoryAggregationFunction function,
            final int sourceType,
            final int aggregatedType) {
        super(field, aggregatedType);
        this.function = function;
        this.sourceType = sourceType;
    }

    @Override
    public IAggregationBinding bindSource(final IArrayReader source, final IArray destination) {
        return new IAggregationBinding() {
            @Override
            public void copy(final int sourceRow, final int destinationRow) {
                // A new history is built so the destination row never shares state with the
                // history it held before.
                final IHistory history = function.createHistory(sourceType);
                // The value is passed even when null; whether it counts is up to the history, e.g.
                // CountingHistory skips null.
                history.contribute(false, source.read(sourceRow));
                destination.write(destinationRow, history);
            }

            @Override
            public void aggregate(final int sourceRow, final int destinationRow) {
                // A null row, as in a newly allocated object chunk, gets a history lazily; it is
                // written before contributing, so the row holds the same instance that is then
                // changed in place.
                IHistory history = (IHistory) destination.read(destinationRow);
                if (history == null) {
                    history = function.createHistory(sourceType);
                    destination.write(destinationRow, history);
                }
                // The history is changed in place, so nothing needs writing back after
                // contributing.
                history.contribute(false, source.read(sourceRow));
            }
        };
    }

    @Override
    public IAggregationBinding bindAggregates(final IArrayReader source, final IArray destination) {
        return new IAggregationBinding() {
            @Override
            public void copy(final int sourceRow, final int destinationRow) {
                final IHistory history = (IHistory) source.read(sourceRow);
                // A clone keeps the source and destination aggregates independent when either
                // later changes; a null source history stays null.
                destination.write(destinationRow, history == null ? null : history.clone());
            }

            @Override
            public void aggregate(final int sourceRow, final int destinationRow) {
                final IHistory history = (IHistory) source.read(sourceRow);
                final IHistory target = (IHistory) destination.read(destinationRow);
                // An empty target takes a clone of the source through copy, since there is nothing
                // to merge into.
                if (target == null) {
                    copy(sourceRow, destinationRow);
                } else if (history != null) {
                    target.merge(false, history);
                }
            }
        };
    }

    /** Object chunks holding the histories. */
    @Override
    public <K> IChunkFactory<K> createChunkFactory(final boolean isTransient, final IAllocationSettings allocationSettings) {
        return new ChunkFactory<>(isTransient, allocationSettings, (allocator, settings, size) -> allocator.allocateChunkObject(size));
    }
}
