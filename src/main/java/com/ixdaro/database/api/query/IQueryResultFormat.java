package com.ixdaro.database.api.query;

import com.selsaren.dic.IDictionary;
import com.selsaren.store.record.IRecordFormat;

import java.util.Optional;

/** The format of the records of a query result, plain and dictionarized. */
public interface IQueryResultFormat {

  /** @return the dictionary of a selected field, if it has one */
  Optional<IDictionary<Object>> getDictionary(String selectedField);

  IRecordFormat getDictionarizedRecordFormat();

  IRecordFormat getPlainRecordFormat();
}
