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
        acceptor.transferStarted(fieldCount);
        for (int i = 0; i < fieldCount; i++) {
            switch (Types.getPhysicalType(format.getType(i))) {
                case 0:
                    acceptor.writeBoolean(i, record.readBoolean(i));
                    break;
                case 48:
                    acceptor.writeInt(i, record.readInt(i));
                    break;
                case 64:
                    acceptor.writeLong(i, record.readLong(i));
                    break;
                case 80:
                    acceptor.writeFloat(i, record.readFloat(i));
                    break;
                case 96:
                    acceptor.writeDouble(i, record.readDouble(i));
                    break;
                default:
                    acceptor.write(i, record.read(i));
            }
        }
        acceptor.transferComplete();
    }
}
