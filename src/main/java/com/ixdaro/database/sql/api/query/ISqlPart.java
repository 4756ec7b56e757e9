package com.ixdaro.database.sql.api.query;

/** A part of a generated SQL statement: a piece of text or a placeholder replaced later. */
public interface ISqlPart {}
