/*
 * Tests the property registry. Typed getters read a set value, converting "42" to int, long and
 * double, defaults fill unset properties, and required getters fail when nothing is set. Setting
 * null removes the entry, getProperties gives a read-only map, and closing a snapshot restores the
 * state copied when the snapshot was taken. The last test checks that the static front reads the
 * shared registry first, then the JVM system property, then the caller's default.
 */
package com.ixdaro.tech.core.internal.properties;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixdaro.properties.PropertyRegistry;
import com.ixdaro.tech.core.api.properties.IxdaRoProperty;

import java.util.Map;

import org.junit.jupiter.api.Test;

class IxdaRoPropertyRegistryTest {

  private static final IxdaRoProperty P = IxdaRoProperty.POOL_SIZE_PROPERTY;

  @Test
  void setValuesAreReadTypedAndDefaultsFillUnsetOnes() {
    final IxdaRoPropertyRegistry registry = new IxdaRoPropertyRegistry();
    assertEquals("d", registry.getString(P, "d"));
    assertEquals(4, registry.getInteger(P, 4));
    assertTrue(registry.getBoolean(P, true));
    registry.set(P, "42");
    assertEquals("42", registry.getRequiredString(P));
    assertEquals(42, registry.getRequiredInteger(P));
    assertEquals(42L, registry.getLong(P, 1L));
    assertEquals(42.0, registry.getRequiredDouble(P));
    // A non-boolean string reads as false instead of throwing.
    assertFalse(registry.getRequiredBoolean(P));
    // The returned map refuses changes, so the registry changes only through set and clear.
    assertThrows(UnsupportedOperationException.class, () -> registry.getProperties().put(P, 1));
    assertEquals(Map.of(P, "42"), registry.getProperties());
    // Setting null removes the property instead of storing null, which leaves the map empty.
    registry.set(P, null);
    assertThrows(IllegalStateException.class, () -> registry.getRequiredInteger(P));
    assertEquals(Map.of(), registry.getProperties());
  }

  @Test
  void closingASnapshotRestoresTheCopiedState() throws Exception {
    final IxdaRoPropertyRegistry registry = new IxdaRoPropertyRegistry();
    registry.set(P, 1);
    final AutoCloseable snapshot = registry.snapshotRegistries();
    // After the snapshot, one property is removed and another is added; closing the snapshot
    // undoes both changes.
    registry.clear(P);
    registry.set(IxdaRoProperty.MASTER_BRANCH_NAME_PROPERTY, "main");
    snapshot.close();
    assertEquals(Map.of(P, 1), registry.getProperties());
  }

  @Test
  void theStaticFrontReadsTheSharedRegistryThenTheJvmPropertyThenTheDefault() throws Exception {
    final IxdaRoProperty p = IxdaRoProperty.SWAP_DIRECTORY_MAX_NUM_FILES_PROPERTY;
    // The shared registry is snapshotted so the value set below does not outlive the test. The
    // system property is cleared in finally because the snapshot covers only the registry.
    try (AutoCloseable restore = PropertyRegistry.getRegistry().snapshotRegistries()) {
      assertNull(PropertyRegistry.getString(p));
      assertEquals(0.5, PropertyRegistry.getDouble(p, 0.5));
      System.setProperty(p.getKey(), "7");
      // With the registry unset, the system property "7" wins over the default.
      assertEquals(7, PropertyRegistry.getInteger(p, 10000));
      PropertyRegistry.getRegistry().set(p, 8);
      // A value in the registry overrides the system property.
      assertEquals(8, PropertyRegistry.getInteger(p, 10000));
    } finally {
      System.clearProperty(p.getKey());
    }
  }
}
