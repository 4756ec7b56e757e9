package com.ixdaro.database.api.experimental.refresh.condition;

/** A condition on the columns of a table, selecting the rows a change touches. */
public interface IColumnCondition {}
