package com.ixdaro.tech.core.internal.monitoring;

/** A query whose text, given by {@code toString()}, is recorded in traces. */
public interface ITraceableQuery {
}
