package com.ixdaro.database.api;

/** Settings of a connection to an external database. */
public interface IDatabaseSettings {}
