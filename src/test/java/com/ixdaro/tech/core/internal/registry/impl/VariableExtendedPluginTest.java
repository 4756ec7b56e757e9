/*
 * Checks that VariableExtendedPlugin returns a registered value by its exact key. It gives null
 * for a dotted key whose prefix is unknown, and for one whose value class has no constructor
 * taking a pattern.
 */
package com.ixdaro.tech.core.internal.registry.impl;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.ixdaro.tech.core.api.registry.IPluginValue;

import org.junit.jupiter.api.Test;

class VariableExtendedPluginTest {

  /** Has no constructor taking a pattern. */
  static class Fixed implements IPluginValue {
    @Override
    public String key() {
      return "fixed";
    }
  }

  @Test
  void aPatternOfAnUnknownTypeOrOfAValueWithoutPatternConstructorGivesNull() {
    final VariableExtendedPlugin<Fixed> plugin = new VariableExtendedPlugin<>();
    final Fixed fixed = new Fixed();
    plugin.add(fixed);
    assertSame(fixed, plugin.valueOf("fixed"));
    assertNull(plugin.valueOf("time.HH"));
    // The prefix "fixed" is registered, but Fixed cannot be built from the pattern "x", so the
    // lookup still gives null.
    assertNull(plugin.valueOf("fixed.x"));
  }
}
