package com.ixdaro.dic.provider;

import com.selsaren.dic.IWritableDictionary;

import java.util.Optional;

import lombok.Data;

/**
 * An abstraction of a application-wide dictionary registry
 *
 * <p>Domain dictionaries can be created and are being held by this class, it is then possible to
 * retrieve the dictionaries and use them in the project.
 */
public interface IApplicationDictionaryProvider {
	/**
	 * Utility to create the name of a domain from a base domain name and a specific identifier
	 *
	 * @param domain the base domain name
	 * @param componentId the component identifiers
	 * @return the specific domain name
	 */
	static String createSpecificDomainName(String domain, String componentId) {
		// For example, "sales" and "cube1" give "sales-cube1". Parts are not escaped, so "a-b"
		// with "c" and "a" with "b-c" give the same name, and therefore the same domain. A null
		// part becomes "null".
		return String.join("-", domain, componentId);
	}

	/**
	 * Create a new {@link IDomainDictionaryProvider} instance or retrieve the one already existing
	 * with the given name.
	 *
	 * <p>If the domain already exists, we do not check whether the dictionaries it contains are the
	 * same. This is to be ensured by the callee.
	 *
	 * <p>It is considered that two domains are the same iff their names are equal.
	 *
	 * @param domainName unique domain name
	 * @return a {@link IDomainDictionaryProvider} instance to register the domain dictionaries into.
	 */
	IDomainDictionaryProvider getOrCreateDictionaryDomain(String domainName);

	/**
	 * Get a dictionary from a given key.
	 *
	 * @param key a key valid for the dictionary lookup
	 * @return an {@link java.util.Optional} of the dictionary that could be retrieved.
	 */
	Optional<IWritableDictionary<?>> getDictionary(final GlobalDictionaryKey key);

	/**
	 * Get or create a transaction to persist the current dictionary configuration
	 *
	 * @return the current transaction, created if needed
	 */
	IDictionaryProviderTransaction getOrCreateTransaction();

	/**
	 * Composite key used as an identifier for a dictionary in the application point of view
	 */
	@Data
	final class GlobalDictionaryKey {
		private final IDomainKey domainKey;
		private final IDomainDictionaryKey dictionaryKey;

		@Override
		public String toString() {
			// This is a display form only and plays no part in equality. It throws
			// NullPointerException if either key is null.
			return domainKey.toString() + "-" + dictionaryKey.toString();
		}
	}

	/**
	 * The key to reference a dictionary within a given domain.
	 * It is the capacity of the library user to make sure that distinct dictionaries do not conflict.
	 * For this, it is recommended that the library user to define its own key type to register dictionaries.
	 */
	interface IDomainDictionaryKey {

	}
}
