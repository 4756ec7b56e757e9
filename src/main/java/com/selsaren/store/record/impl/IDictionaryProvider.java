package com.selsaren.store.record.impl;

import com.selsaren.dic.IDictionary;

/** Gives the dictionary of each field of a record format, by field id. */
public interface IDictionaryProvider {

    /**
     * @param fieldIndex Field id
     * @return the dictionary of the field, null if the field has none
     */
    IDictionary<?> getDictionary(int fieldIndex);
}
