package com.ixdaro.dic.provider;

/**
 * A dictionary domain of an {@link IApplicationDictionaryProvider}, to register the domain
 * dictionaries into.
 */
public interface IDomainDictionaryProvider {

}
