/*
 * Tests that the base rewrite context accepts repeated registration of a base until that base has
 * been updated, chains updates so that each one sees the previous result, and refuses updates for
 * bases that were never registered.
 */
package com.ixdaro.mvcc.internal.structure.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class BaseRewriteContextTest {

  @Test
  void chainsUpdatesOnRegisteredBasesOnly() {
    final BaseRewriteContext context = new BaseRewriteContext();
    final String base = "base";
    context.registerBase(base);
    context.registerBase(base);
    // Before any update, the next base is the registered object itself.
    assertSame(base, context.getNextBase(base));

    context.updateBase(base, b -> b + "+f");
    // Each update receives the result of the one before, so "+g" follows "+f".
    assertEquals("base+f+g", context.updateBase(base, b -> b + "+g"));
    // A refused second registration keeps the updates.
    assertThrows(IllegalStateException.class, () -> context.registerBase(base));
    assertEquals("base+f+g", context.getNextBase(base));

    assertThrows(IllegalStateException.class, () -> context.updateBase("other", b -> b));
  }
}
