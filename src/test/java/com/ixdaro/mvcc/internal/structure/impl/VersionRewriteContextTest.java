/*
 * Tests the version rewrite context, which rewrites a version tree onto new epochs, keeps one
 * rewritten version per source version, and records one sub-version per parent and key. The
 * context is built with a base mapper that appends a prime, an epoch mapper that adds 10 to the
 * id, and a predicate that marks only partition 1 of "store" as deleted. Version is a small tree
 * node whose rewrite asks the context for each child's rewritten version, so a shared child goes
 * through the context's cache.
 */
package com.ixdaro.mvcc.internal.structure.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixdaro.mvcc.internal.structure.IVersionTreeRewriting;
import com.selsaren.multiversion.IEpoch;
import com.selsaren.multiversion.IVersion;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import org.junit.jupiter.api.Test;

class VersionRewriteContextTest {

  /**
   * An epoch on the master branch, identified only by its number.
   */
  record Epoch(long id) implements IEpoch {
    @Override
    public String getBranch() {
      return MASTER_BRANCH_NAME;
    }

    @Override
    public long getId() {
      return id;
    }
  }

  /** A version that rewrites its children through the context; {@code shift} moves its new epoch. */
  static class Version implements IVersionTreeRewriting {
    final IEpoch epoch;
    final List<Version> children = new ArrayList<>();
    /**
     * Added to the target epoch id on rewrite; a nonzero shift puts the rewritten version on a
     * later epoch than the mapped one.
     */
    final long shift;

    Version(long epochId, long shift, Version... children) {
      this.epoch = new Epoch(epochId);
      this.shift = shift;
      this.children.addAll(List.of(children));
    }

    @Override
    public IEpoch getEpoch() {
      return epoch;
    }

    @Override
    public void registerUnderlyingBases(Consumer<Object> registry) {}

    @Override
    public IVersionTreeRewriting rewrite(IEpoch id, IVersionRewriteContext context) {
      // The copy has shift 0. Its children are filled from the context, not rewritten directly.
      final Version rewritten = new Version(id.getId() + shift, 0);
      // Going through the context lets a child reached from several parents be rewritten once and
      // then shared.
      children.forEach(c -> rewritten.children.add(context.getRewrittenVersion(c)));
      return rewritten;
    }
  }

  static final IVersionTreeRewriting.ISubVersionKey KEY = new IVersionTreeRewriting.ISubVersionKey() {};

  final VersionRewriteContext context = new VersionRewriteContext(
      base -> base + "'",
      e -> new Epoch(e.getId() + 10),
      p -> p.equals(new VersionRewriteContext.PartitionKey("store", 1)));

  @Test
  void rewritesEachVersionOnceOntoMappedEpoch() {
    final Version shared = new Version(1, 0);
    final Version first = new Version(2, 0, shared);
    final Version second = new Version(3, 0, shared);

    final Version rewritten = context.getRewrittenVersion(first);
    // Epoch 2 maps to 12 through the epoch mapper, and shift 0 keeps it there.
    assertEquals(12, rewritten.getEpochId());
    assertSame(rewritten, context.getRewrittenVersion(first));
    // The transition lookup returns the version already rewritten instead of rewriting it again.
    assertSame(rewritten, context.getRewrittenVersionForTransition(first));
    // The shared child at epoch 1 is rewritten once, onto epoch 11, and both parents hold that
    // same object.
    assertSame(rewritten.children.get(0), context.getRewrittenVersion(second).children.get(0));
    assertEquals(11, rewritten.children.get(0).getEpochId());

    assertEquals("b'", context.getRewrittenBase("b"));
    assertEquals(15, context.getRewrittenEpoch(new Epoch(5)).getId());
    assertTrue(context.isStorePartitionDeleted("store", 1));
    assertFalse(context.isStorePartitionDeleted("store", 2));
  }

  @Test
  void refusesRewrittenVersionOnLaterEpoch() {
    // Epoch 1 maps to 11, but shift 1 puts the rewritten version on 12, and the context rejects
    // that.
    assertThrows(IllegalStateException.class, () -> context.getRewrittenVersion(new Version(1, 1)));
    // A transition lookup for a version that was never rewritten fails instead of triggering a
    // rewrite.
    assertThrows(NullPointerException.class, () -> context.getRewrittenVersionForTransition(new Version(1, 0)));
  }

  @Test
  void recordsOneSubVersionPerKey() {
    final Version parent = new Version(1, 0);
    final IVersion sub = new Version(11, 0);
    assertFalse(context.hasSubVersion(parent, KEY));

    context.recordSubVersion(sub, parent, KEY);
    assertTrue(context.hasSubVersion(parent, KEY));
    assertSame(sub, context.getSubVersion(parent, KEY));
    // A second sub-version for the same parent and key is refused, and the first one stays
    // recorded.
    assertThrows(IllegalStateException.class, () -> context.recordSubVersion(new Version(11, 0), parent, KEY));
    assertSame(sub, context.getSubVersion(parent, KEY));
  }
}
