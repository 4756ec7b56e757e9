package com.selsaren.serialization;

import java.io.Serializable;
import java.util.function.Function;

/**
 * A {@link Function} that can be serialized.
 */
@FunctionalInterface
public interface SerializableFunction<T, R> extends Function<T, R>, Serializable {
}
