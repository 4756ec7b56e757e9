package com.ixdaro.database.internal.schema;

/** A version of the database. */
public interface IInternalDatabaseVersion {}
