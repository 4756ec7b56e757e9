/*
 * Tests how two dictionary configurations, each made of a data type and allocation settings, are
 * checked and merged when fields share a dictionary. Equal configurations merge to the first
 * argument. A plain and a nullable int configuration merge to the nullable one, whichever comes
 * first. A type mismatch or a settings mismatch raises a ConflictException whose message names the
 * conflict.
 */
package com.ixdaro.dic.provider.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selsaren.chunk.IAllocationSettings;
import com.selsaren.chunk.impl.VectorsAllocationSettings;
import com.selsaren.fwk.services.ConflictException;
import com.selsaren.store.Types;
import org.junit.jupiter.api.Test;

class DictionaryConfigurationTest {

  /**
   * One settings instance is shared, so the plain and same configurations refer to the same
   * object.
   */
  static final IAllocationSettings INTS = VectorsAllocationSettings.create(16, Types.TYPE_INT);

  @Test
  void mergesToTheNullableConfiguration() {
    final DictionaryConfiguration plain = new DictionaryConfiguration(Types.TYPE_INT, INTS);
    final DictionaryConfiguration nullable =
        new DictionaryConfiguration(Types.TYPE_INT_NULLABLE, VectorsAllocationSettings.create(16, Types.TYPE_INT));
    final DictionaryConfiguration same = new DictionaryConfiguration(Types.TYPE_INT, INTS);

    assertTrue(plain.isCompatible(same));
    assertSame(plain, DictionaryConfiguration.merge(plain, same));
    // isCompatible is false here, yet the merge succeeds, so merge does more than test
    // compatibility: it takes the nullable variant of the same type as the result.
    assertFalse(plain.isCompatible(nullable));
    assertSame(nullable, DictionaryConfiguration.merge(plain, nullable));
    assertSame(nullable, DictionaryConfiguration.merge(nullable, plain));
  }

  @Test
  void refusesDifferentTypesOrSettings() {
    final DictionaryConfiguration ints = new DictionaryConfiguration(Types.TYPE_INT, INTS);

    // Same settings with a different type, so only the type check can fail.
    final DictionaryConfiguration longs = new DictionaryConfiguration(Types.TYPE_LONG, INTS);
    assertFalse(ints.isCompatible(longs));
    final ConflictException types = assertThrows(ConflictException.class, () -> DictionaryConfiguration.merge(ints, longs));
    assertTrue(types.getMessage().startsWith("Fields with different types share the same dictionary."), types.getMessage());

    final IAllocationSettings other = VectorsAllocationSettings.create(16, Types.TYPE_LONG);
    // Same type with settings made for a different type, so only the settings check can fail.
    final DictionaryConfiguration moved = new DictionaryConfiguration(Types.TYPE_INT, other);
    assertFalse(ints.isCompatible(moved));
    final ConflictException settings = assertThrows(ConflictException.class, () -> DictionaryConfiguration.merge(ints, moved));
    // The expected message puts the first argument's settings before the second's.
    assertEquals("Fields with different allocation settings share the same dictionary." + INTS + " is not compatible with " + other,
        settings.getMessage());
  }
}
