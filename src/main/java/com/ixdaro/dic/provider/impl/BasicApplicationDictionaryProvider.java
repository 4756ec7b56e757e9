package com.ixdaro.dic.provider.impl;

import com.ixdaro.dic.provider.IApplicationDictionaryProvider;
import com.ixdaro.dic.provider.IDictionaryProviderTransaction;
import com.ixdaro.dic.provider.IDomainDictionaryProvider;
import com.ixdaro.dic.provider.IDomainKey;
import com.selsaren.dic.IWritableDictionary;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;

import lombok.Data;

/** Simple implementation of {@link IApplicationDictionaryProvider}. */
public class BasicApplicationDictionaryProvider implements IApplicationDictionaryProvider {
	/** The application base implementation, used for dictionary retrieval */
	protected volatile ProviderBase base;

	/** Domain identifier and implementation map */
	protected final Map<IDomainKey, DomainDictionaryProvider> domains;

	/** Domain name and domain map */
	protected final Map<String, IDomainKey> namedDomains;

	/** Domain counter. */
	protected final AtomicInteger domainCounter;

	/** The transaction to persist the current dictionary configuration */
	protected volatile DictionaryProviderTransaction transaction = null;

	public BasicApplicationDictionaryProvider() {
		base = new ProviderBase();
		domains = new HashMap<>();
		namedDomains = new HashMap<>();
		domainCounter = new AtomicInteger();
	}

	/** {@inheritDoc} */
	@Override
	public synchronized IDomainDictionaryProvider getOrCreateDictionaryDomain(final String domainName) {
		// A name seen before returns its existing provider, so repeated calls with the same name
		// share one domain; the lock keeps concurrent callers of a new name to one domain.
		if (namedDomains.containsKey(domainName)) {
			return domains.get(namedDomains.get(domainName));
		} else {
			// Ids start at 0 and follow creation order. The key holds both the name and the id,
			// and DomainKey equality uses both.
			int idVal = domainCounter.getAndIncrement();
			IDomainKey key = new DomainKey(domainName, idVal);
			DomainDictionaryProvider domain = new DomainDictionaryProvider(key, this);
			// The domains map is filled before namedDomains, so a name resolves only after its
			// provider is stored.
			domains.put(key, domain);
			namedDomains.put(domainName, key);
			return domain;
		}
	}

	@Override
	public Optional<IWritableDictionary<?>> getDictionary(final GlobalDictionaryKey key) {
		return this.base.getDictionary(key);
	}

	@Override
	public IDictionaryProviderTransaction getOrCreateTransaction() {
		// The volatile field is read once into a local, so once the transaction exists the fast
		// path returns without taking the lock.
		DictionaryProviderTransaction t = this.transaction;
		if (null != t) {
			return t;
		}

		// Re-reading the field under the lock ensures concurrent first callers all receive the
		// same single transaction.
		synchronized (this) { // Locks on implemented provider only
			t = this.transaction;
			if (null == t) {
				t = new DictionaryProviderTransaction(this);
				this.transaction = t;
			}

			return t;
		}
	}

	/** Implementation of the {@link IDomainKey} */
	@Data
	private static final class DomainKey implements IDomainKey {
		/** The name of the domain */
		private final String domainName;

		/** Its identifier, for internal map retrieval */
		private final int domainId;

		@Override
		public String toString() {
			// Only the name is shown, but equality still compares the id as well.
			return domainName;
		}
	}
}
