package com.ixdaro.database.internal.selection;

/** A selection of aggregated values of a table, grouped by some of its fields. */
public interface IAggregatedSelection {}
