package com.selsaren.store.record.impl;

import com.selsaren.dic.IDictionary;

import java.util.Arrays;

/**
 * Implementation of {@link IDictionaryProvider} backed by an array.
 */
public class DictionaryProviderFromArray implements IDictionaryProvider {

    /** The array of dictionaries */
    protected final IDictionary<?>[] dictionaries;

    /**
     * @param dictionaries A non-null array of dictionaries. Should all be non-null.
     */
    public DictionaryProviderFromArray(final IDictionary<?>[] dictionaries) {
        // The array is kept by reference, so later writes to it show through this provider.
        this.dictionaries = dictionaries;
    }

    @Override
    public IDictionary<?> getDictionary(int fieldIndex) {
        // An index outside the array throws ArrayIndexOutOfBoundsException, and a null entry is
        // returned as is.
        return this.dictionaries[fieldIndex];
    }

    @Override
    public String toString() {
        return "DictionaryProviderFromArray [dictionaries=" + Arrays.toString(this.dictionaries) + "]";
    }

}
