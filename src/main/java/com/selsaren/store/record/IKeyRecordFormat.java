package com.selsaren.store.record;

/** The format of the key fields of a table. */
public interface IKeyRecordFormat extends IRecordFormat {}
