package com.ixdaro.dic.provider.impl;

import com.ixdaro.dic.provider.IDictionaryProviderTransaction;

import lombok.RequiredArgsConstructor;

/** The transaction persisting the dictionary configuration of a {@link BasicApplicationDictionaryProvider}. */
@RequiredArgsConstructor
public class DictionaryProviderTransaction implements IDictionaryProviderTransaction {
	/** The provider whose configuration this transaction persists */
	protected final BasicApplicationDictionaryProvider provider;
}
