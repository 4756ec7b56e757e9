package com.ixdaro.mvcc.internal.structure.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class BaseRewriteContextTest {

  @Test
  void updatesChainOnRegisteredBase() {
    final BaseRewriteContext context = new BaseRewriteContext();
    final String base = "base";
    context.registerBase(base);
    context.registerBase(base);
    assertSame(base, context.getNextBase(base));

    context.updateBase(base, b -> b + "+f");
    assertEquals("base+f+g", context.updateBase(base, b -> b + "+g"));
    assertEquals("base+f+g", context.getNextBase(base));
  }

  @Test
  void refusesUnregisteredBase() {
    final BaseRewriteContext context = new BaseRewriteContext();
    assertThrows(IllegalStateException.class, () -> context.getNextBase("other"));
    assertThrows(IllegalStateException.class, () -> context.updateBase("other", b -> b));
  }

  @Test
  void refusedSecondRegistrationKeepsUpdates() {
    final BaseRewriteContext context = new BaseRewriteContext();
    final String base = "base";
    context.registerBase(base);
    context.updateBase(base, b -> b + "+f");
    context.updateBase(base, b -> b + "+g");

    assertThrows(IllegalStateException.class, () -> context.registerBase(base));
    assertEquals("base+f+g", context.getNextBase(base));
  }
}
