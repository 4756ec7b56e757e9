package com.ixdaro.dic.provider;

/**
 * The key identifying a dictionary domain of an {@link IApplicationDictionaryProvider}.
 */
public interface IDomainKey {

}
