/*
 * Streams the fields of a record to an acceptor in index order, between a start call and a
 * completion call. The typed write for each field is chosen from the physical type of its format
 * type.
 */
package com.selsaren.store.record.impl;

import com.selsaren.store.Types;
import com.selsaren.store.record.IRecordAcceptor;
import com.selsaren.store.record.IRecordFormat;
import com.selsaren.store.record.IRecordReader;

/** Utilities on records. */
public class Records {

    private Records() {}

    /** Transfers every field of a record to an acceptor, with the write of its physical type. */
    public static void transfer(final IRecordReader record, final IRecordAcceptor acceptor) {
        final IRecordFormat format = record.getFormat();
        final int fieldCount = format.getFieldCount();
        // A record with zero fields still gets the start call, with 0, and the completion call.
        acceptor.transferStarted(fieldCount);
        for (int i = 0; i < fieldCount; i++) {
            // Primitive physical types go through the matching typed read and write, with no
            // boxing at this level. Any other type falls to the boxed read and write.
            switch (Types.getPhysicalType(format.getType(i))) {
                case Types.BOOLEAN:
                    acceptor.writeBoolean(i, record.readBoolean(i));
                    break;
                case Types.INT:
                    acceptor.writeInt(i, record.readInt(i));
                    break;
                case Types.LONG:
                    acceptor.writeLong(i, record.readLong(i));
                    break;
                case Types.FLOAT:
                    acceptor.writeFloat(i, record.readFloat(i));
                    break;
                case Types.DOUBLE:
                    acceptor.writeDouble(i, record.readDouble(i));
                    break;
                default:
                    acceptor.write(i, record.read(i));
            }
        }
        acceptor.transferComplete();
    }
}
