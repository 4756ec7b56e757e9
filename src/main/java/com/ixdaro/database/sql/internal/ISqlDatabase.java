package com.ixdaro.database.sql.internal;

/** An external SQL database. */
public interface ISqlDatabase {}
