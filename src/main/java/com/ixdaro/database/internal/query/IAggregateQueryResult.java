package com.ixdaro.database.internal.query;

/** The result of an aggregate query. */
public interface IAggregateQueryResult {}
