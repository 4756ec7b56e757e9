package com.ixdaro.dic.provider.impl;

import com.ixdaro.dic.provider.IApplicationDictionaryProvider.GlobalDictionaryKey;
import com.selsaren.dic.IWritableDictionary;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

/** The dictionaries of a {@link BasicApplicationDictionaryProvider}, by global key. */
public class ProviderBase {
	/** The registered dictionaries */
	protected final Map<GlobalDictionaryKey, IWritableDictionary<?>> dictionaries = new HashMap<>();

	/**
	 * @param key the global key of a dictionary
	 * @return the dictionary registered under this key, if any
	 */
	public Optional<IWritableDictionary<?>> getDictionary(final GlobalDictionaryKey key) {
		return Optional.ofNullable(this.dictionaries.get(key));
	}
}
