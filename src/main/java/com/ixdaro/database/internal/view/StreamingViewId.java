package com.ixdaro.database.internal.view;

import java.util.concurrent.atomic.AtomicLong;
import java.util.function.LongSupplier;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * Equality and hash use only the id, so two instances from create() never compare equal.
 */
@EqualsAndHashCode
@ToString
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class StreamingViewId {
    /**
     * Number generator.
     * <p>
     * It can be challenged if one can instantiate 2^64 {@link StreamingViewId}.
     * With a rate of one million instances a second, the cycle takes about five hundred thousand years!
     */
    private static final LongSupplier idGenerator;

    static {
        // Starting at 0 with incrementAndGet makes the first id 1 and keeps ids unique across
        // threads. Zero can only reappear after the counter wraps.
        final AtomicLong al = new AtomicLong(0);
        idGenerator = () -> al.incrementAndGet();
    }

    public static StreamingViewId create() {
        return new StreamingViewId(generateId());
    }

    private static long generateId() {
        final long value = idGenerator.getAsLong();
        // "0" is not returned by the generator at first, as it starts at 1.
        // Thus, if it is ever returned, this means the counter has looped.
        if (value == 0) {
            throw new IllegalStateException("Generator exhausted");
        }
        return value;
    }

    private final long id;
}
