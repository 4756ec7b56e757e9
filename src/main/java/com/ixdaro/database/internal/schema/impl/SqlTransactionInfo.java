/*
 * Creates transaction information for a branch, stamping each instance with a process-wide id and
 * the current system time in milliseconds. The only way to build one is the static factory, and
 * every instance reports itself as non-shadow.
 */
package com.ixdaro.database.internal.schema.impl;

import com.ixdaro.database.internal.schema.ITransactionInformation;
import com.ixdaro.time.ITimeSupplier;
import com.ixdaro.time.impl.SystemTimeSupplier;

import java.util.concurrent.atomic.AtomicLong;
import java.util.function.LongSupplier;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class SqlTransactionInfo implements ITransactionInformation {

    private static final LongSupplier transactionIdGenerator;
    private static final ITimeSupplier timeSupplier;

    static{
        AtomicLong al = new AtomicLong(0);
        // The counter starts at 0 and incrementAndGet runs before use, so ids start at 1 and rise
        // by one per transaction, atomically across threads.
        transactionIdGenerator = al::incrementAndGet;
        timeSupplier = SystemTimeSupplier.INSTANCE;
    }

    private final long id;
    private final long creationTime;
    private final String branch;

    @Override
    public boolean isShadow() {
        return false;
    }

    public static ITransactionInformation createNewTransactionInfo(final String branch) {
        // The id is drawn before the time is read.
        return new SqlTransactionInfo(transactionIdGenerator.getAsLong(),
                timeSupplier.currentTimeMillis(),
                branch);
    }
}
