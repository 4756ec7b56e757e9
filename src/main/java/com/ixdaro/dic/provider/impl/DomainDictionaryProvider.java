package com.ixdaro.dic.provider.impl;

import com.ixdaro.dic.provider.IDomainDictionaryProvider;
import com.ixdaro.dic.provider.IDomainKey;

import lombok.RequiredArgsConstructor;

/** A dictionary domain of a {@link BasicApplicationDictionaryProvider}. */
@RequiredArgsConstructor
public class DomainDictionaryProvider implements IDomainDictionaryProvider {
	/** The key of this domain */
	protected final IDomainKey domainKey;

	/** The application provider holding this domain */
	protected final BasicApplicationDictionaryProvider applicationProvider;
}
