/*
 * Aggregates numbers with SUM, MIN or MAX. bindSource reads raw values by the source physical type
 * and bindAggregates reads earlier aggregates by the aggregated physical type. Both then share one
 * binding in which copy converts and stores a value, and aggregate combines it with the
 * destination row's value. Float and double aggregates are computed in double, all others in long,
 * and results are narrowed back on write.
 */
package com.selsaren.agg.impl;

import com.selsaren.agg.IAggregationBinding;
import com.selsaren.chunk.IAllocationSettings;
import com.selsaren.chunk.IArray;
import com.selsaren.chunk.IArrayReader;
import com.selsaren.store.IChunkFactory;
import com.selsaren.store.Types;
import com.selsaren.store.impl.ChunkFactory;

/**
 * Aggregation that combines the numbers of a field two by two: as doubles into a float or double aggregate, as longs
 * into any other. Each value is read and written with the typed access of its physical type.
 */
public class NumberAggregation extends AAggregation {

    private static final long serialVersionUID = 1L;

    /**
     * Types are compared only after mapping to physical types, so the readers and writers branch
     * on the physical type alone.
     */
    private static final int INT = Types.getPhysicalType(Types.TYPE_INT);
    private static final int FLOAT = Types.getPhysicalType(Types.TYPE_FLOAT);
    private static final int DOUBLE = Types.getPhysicalType(Types.TYPE_DOUBLE);

    /** How an aggregate and a value combine. */
    public enum Operation {
        SUM, MIN, MAX;

        long apply(final long aggregate, final long value) {
            // Long SUM follows Java addition: Long.MAX_VALUE + 1 wraps to Long.MIN_VALUE. MIN and
            // MAX cannot overflow.
            return this == SUM ? aggregate + value : this == MIN ? Math.min(aggregate, value) : Math.max(aggregate, value);
        }

        double apply(final double aggregate, final double value) {
            // If either operand is NaN, all three operations give NaN, so one NaN value spreads to
            // the aggregate.
            return this == SUM ? aggregate + value : this == MIN ? Math.min(aggregate, value) : Math.max(aggregate, value);
        }
    }

    /** The combination of the values. */
    protected final Operation operation;
    /** The type of the source field. */
    protected final int sourceType;

    public NumberAggregation(final String field, final Operation operation, final int sourceType, final int aggregatedType) {
        super(field, aggregatedType);
        this.operation = operation;
        this.sourceType = sourceType;
    }

    @Override
    public IAggregationBinding bindSource(final IArrayReader source, final IArray destination) {
        // Raw values are read by their own physical type, e.g. an int field read with readInt and
        // widened to long.
        return bind(source, Types.getPhysicalType(this.sourceType), destination);
    }

    @Override
    public IAggregationBinding bindAggregates(final IArrayReader source, final IArray destination) {
        // Earlier aggregates already have the aggregated type, so they are read with the same
        // access used to write them.
        return bind(source, Types.getPhysicalType(this.aggregatedType), destination);
    }

    /** Chunks of the aggregated type. */
    @Override
    public <K> IChunkFactory<K> createChunkFactory(final boolean isTransient, final IAllocationSettings allocationSettings) {
        return new ChunkFactory<>(isTransient, allocationSettings, (allocator, settings, size) -> allocator.allocateChunk(this.aggregatedType, size));
    }

    private IAggregationBinding bind(final IArrayReader source, final int type, final IArray destination) {
        final int out = Types.getPhysicalType(this.aggregatedType);
        // The branch depends only on the destination type: for a decimal aggregate the source is
        // read with readFloat when its type is FLOAT and with readDouble otherwise.
        final boolean decimal = out == FLOAT || out == DOUBLE;
        return new IAggregationBinding() {
            @Override
            public void copy(final int sourceRow, final int destinationRow) {
                if (decimal) {
                    // Copy replaces the destination value, e.g. a float source of 2.5 written as
                    // 2.5 into a double aggregate.
                    writeDouble(destination, out, destinationRow, readDouble(source, type, sourceRow));
                } else {
                    writeLong(destination, out, destinationRow, readLong(source, type, sourceRow));
                }
            }

            @Override
            public void aggregate(final int sourceRow, final int destinationRow) {
                if (decimal) {
                    // E.g. MAX with an aggregate of 4.0 and a value of 6.5 writes 6.5.
                    writeDouble(destination, out, destinationRow,
                            operation.apply(readDouble(destination, out, destinationRow), readDouble(source, type, sourceRow)));
                } else {
                    // E.g. SUM with an int aggregate of 10 and a value of 5 computes 15 in long
                    // and writes it with writeInt.
                    writeLong(destination, out, destinationRow,
                            operation.apply(readLong(destination, out, destinationRow), readLong(source, type, sourceRow)));
                }
            }
        };
    }

    private static long readLong(final IArrayReader array, final int type, final int row) {
        // Int values are widened to long; every other type is read with readLong.
        return type == INT ? array.readInt(row) : array.readLong(row);
    }

    private static double readDouble(final IArrayReader array, final int type, final int row) {
        // Float values are widened to double; every other type is read with readDouble.
        return type == FLOAT ? array.readFloat(row) : array.readDouble(row);
    }

    private static void writeLong(final IArray array, final int type, final int row, final long value) {
        if (type == INT) {
            // The cast keeps the low 32 bits, so an int SUM of 2147483647 + 1 is stored as
            // -2147483648.
            array.writeInt(row, (int) value);
        } else {
            array.writeLong(row, value);
        }
    }

    private static void writeDouble(final IArray array, final int type, final int row, final double value) {
        if (type == FLOAT) {
            // The double result is rounded to the nearest float before it is stored.
            array.writeFloat(row, (float) value);
        } else {
            array.writeDouble(row, value);
        }
    }
}
