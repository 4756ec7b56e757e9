package com.ixdaro.tech.core.internal.registry.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.ixdaro.tech.core.api.registry.IPluginValue;

import org.junit.jupiter.api.Test;

class VariableExtendedPluginTest {

  public static class Value implements IPluginValue {
    final String key;
    final String pattern;

    public Value(String pattern) {
      this("date[]", pattern);
    }

    Value(String key, String pattern) {
      this.key = key;
      this.pattern = pattern;
    }

    @Override
    public String key() {
      return key;
    }
  }

  static class Fixed extends Value {
    Fixed() {
      super("fixed", null);
    }
  }

  @Test
  void keysGiveTheValueOrAVariantMadeWithTheirPattern() {
    final VariableExtendedPlugin<Value> plugin = new VariableExtendedPlugin<>();
    final Value date = new Value("date", null);
    plugin.add(date);
    plugin.add(new Value("date[]", null));
    plugin.add(new Fixed());
    assertFalse(plugin.add(new Value("date", "other")));
    assertSame(date, plugin.valueOf("date"));
    final String key = VariableExtendedPlugin.createVariablePluginKey("date", "dd.MM");
    assertEquals("dd.MM", plugin.valueOf(key).pattern);
    assertSame(plugin.valueOf(key), plugin.valueOf(key));
    assertEquals("[.]3", plugin.valueOf("date[.]3").pattern);
    assertNull(plugin.valueOf("time"));
    assertNull(plugin.valueOf("time.HH"));
    assertNull(plugin.valueOf("fixed.x"));
  }
}
