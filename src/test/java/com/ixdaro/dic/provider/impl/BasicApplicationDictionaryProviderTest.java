/*
 * Tests that the application dictionary provider gives one domain provider per domain name, shares
 * one transaction, and returns an empty dictionary for a key that nothing has filled. The second
 * test has four threads request the same 20,000 new names at once. It checks that every thread
 * receives the same domain objects and that exactly 20,000 domains end up registered, so
 * concurrent creation must not produce duplicates. The tests read the provider's fields
 * namedDomains and domains directly, which is why they live in the provider's package.
 */
package com.ixdaro.dic.provider.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertIterableEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixdaro.dic.provider.IApplicationDictionaryProvider;
import com.ixdaro.dic.provider.IApplicationDictionaryProvider.GlobalDictionaryKey;
import com.ixdaro.dic.provider.IApplicationDictionaryProvider.IDomainDictionaryKey;
import com.ixdaro.dic.provider.IDomainDictionaryProvider;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.stream.IntStream;
import org.junit.jupiter.api.Test;

class BasicApplicationDictionaryProviderTest {

  @Test
  void createsDomainsOncePerNameAndOneTransaction() {
    final BasicApplicationDictionaryProvider provider = new BasicApplicationDictionaryProvider();
    // The specific domain name joins the two parts with a hyphen, as the assertion shows.
    final String name = IApplicationDictionaryProvider.createSpecificDomainName("sales", "cube1");
    assertEquals("sales-cube1", name);

    final IDomainDictionaryProvider domain = provider.getOrCreateDictionaryDomain(name);
    assertSame(domain, provider.getOrCreateDictionaryDomain("sales-cube1"));
    // The bare prefix is a different name, so it gets its own domain instead of matching
    // "sales-cube1".
    assertNotSame(domain, provider.getOrCreateDictionaryDomain("sales"));
    assertSame(provider.getOrCreateTransaction(), provider.getOrCreateTransaction());

    // An empty anonymous key is enough, because the check only needs a key for which no dictionary
    // was filled.
    final IDomainDictionaryKey dictionaryKey = new IDomainDictionaryKey() {};
    // The global key pairs the entry registered under the name in namedDomains with the dictionary
    // key.
    final GlobalDictionaryKey key = new GlobalDictionaryKey(provider.namedDomains.get(name), dictionaryKey);
    assertTrue(provider.getDictionary(key).isEmpty());
  }

  @Test
  void concurrentCallersOfANewNameShareOneDomain() throws Exception {
    final BasicApplicationDictionaryProvider provider = new BasicApplicationDictionaryProvider();
    final ExecutorService pool = Executors.newFixedThreadPool(4);
    final List<Future<List<IDomainDictionaryProvider>>> results = new ArrayList<>();
    for (int t = 0; t < 4; t++) {
      // Every thread walks the names in the same order, so the lists can be compared position by
      // position. A race that created two domains for one name would show up as a differing
      // element.
      results.add(pool.submit(() -> IntStream.range(0, 20_000)
          .mapToObj(i -> provider.getOrCreateDictionaryDomain("d" + i)).toList()));
    }
    final List<IDomainDictionaryProvider> first = results.get(0).get();
    for (Future<List<IDomainDictionaryProvider>> result : results) {
      assertIterableEquals(first, result.get());
    }
    pool.shutdown();
    // Every future was read with get() above, so all tasks have finished before the count is
    // taken.
    assertEquals(20_000, provider.domains.size());
  }
}
