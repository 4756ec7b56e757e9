package com.ixdaro.dic.provider;

/**
 * A transaction to persist the current dictionary configuration of an
 * {@link IApplicationDictionaryProvider}.
 */
public interface IDictionaryProviderTransaction {

}
