package com.ixdaro.dic.provider.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixdaro.dic.provider.IApplicationDictionaryProvider;
import com.ixdaro.dic.provider.IApplicationDictionaryProvider.GlobalDictionaryKey;
import com.ixdaro.dic.provider.IApplicationDictionaryProvider.IDomainDictionaryKey;
import com.ixdaro.dic.provider.IDomainDictionaryProvider;
import org.junit.jupiter.api.Test;

class BasicApplicationDictionaryProviderTest {

  @Test
  void createsDomainsOncePerNameAndOneTransaction() {
    final BasicApplicationDictionaryProvider provider = new BasicApplicationDictionaryProvider();
    final String name = IApplicationDictionaryProvider.createSpecificDomainName("sales", "cube1");
    assertEquals("sales-cube1", name);

    final IDomainDictionaryProvider domain = provider.getOrCreateDictionaryDomain(name);
    assertSame(domain, provider.getOrCreateDictionaryDomain("sales-cube1"));
    assertNotSame(domain, provider.getOrCreateDictionaryDomain("sales"));
    assertSame(provider.getOrCreateTransaction(), provider.getOrCreateTransaction());

    final IDomainDictionaryKey dictionaryKey = new IDomainDictionaryKey() {};
    final GlobalDictionaryKey key = new GlobalDictionaryKey(provider.namedDomains.get(name), dictionaryKey);
    assertTrue(provider.getDictionary(key).isEmpty());
  }
}
