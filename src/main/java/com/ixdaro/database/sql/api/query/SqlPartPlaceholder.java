package com.ixdaro.database.sql.api.query;

/** A part standing for another one; each instance is a distinct placeholder. */
public final class SqlPartPlaceholder implements ISqlPart {}
