/*
 * Tests CompleterChain, which runs a body repeatedly as counted completers under a parent. An
 * iteration waits for work attached to the one before it, the chain ends when the body returns
 * false, and the parent completes only after the chain does. An exception thrown by the body fails
 * the parent.
 */
package com.selsaren.concurrent.impl;

import static org.junit.jupiter.api.Assertions.*;

import com.selsaren.concurrent.cancellable.impl.CancellableCountedCompleterWithChildren;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.CountedCompleter;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;

class CompleterChainTest {

  /**
   * A parent that completes as soon as it runs, so only its pending count decides when it is done.
   */
  static final class Parent extends CancellableCountedCompleterWithChildren<Void> {
    @Override
    public void compute() {
      tryComplete();
    }
  }

  @Test
  void iterationsRunOneAfterTheOtherThenTheChainCompletesIntoTheParent() throws Exception {
    final Parent parent = new Parent();
    final List<String> log = new CopyOnWriteArrayList<>();
    final CountDownLatch release = new CountDownLatch(1);
    final CountedCompleter<?> chain = CompleterChain.from(parent).doWhile(completer -> {
      log.add("iteration " + log.size());
      if (log.size() == 2) {
        // Work attached to the iteration: the next one waits for it
        completer.addToPendingCount(1);
        new CountedCompleter<Void>(completer) {
          @Override
          public void compute() {
            try {
              release.await();
            } catch (InterruptedException e) {
              throw new IllegalStateException(e);
            }
            log.add("work");
            tryComplete();
          }
        }.fork();
      }
      // Labels use the log size, so the entry after "work" is "iteration 3"; it brings the size to
      // 4 and ends the loop.
      return log.size() < 4;
    }).buildChain();
    // One pending count on the parent for the chain, released when the chain ends.
    parent.addToPendingCount(1);
    chain.compute();
    // compute returns once the second iteration has forked its work; that work blocks on the
    // latch, so no later iteration has run.
    assertEquals(List.of("iteration 0", "iteration 1"), log);
    // The parent's own end: it still waits for the chain
    parent.tryComplete();
    assertFalse(parent.isDone());
    release.countDown();
    // Opening the latch lets the work finish, the last iteration run and the chain complete the
    // parent.
    parent.get(5, TimeUnit.SECONDS);
    assertEquals(List.of("iteration 0", "iteration 1", "work", "iteration 3"), log);
  }

  @Test
  void aFailingIterationFailsTheParent() {
    final Parent parent = new Parent();
    CompleterChain.from(parent).doWhile(completer -> {
      throw new IllegalArgumentException("fail");
    }).buildChain().compute();
    // The exception thrown in the first iteration is recorded on the parent.
    assertEquals("fail", parent.getException().getMessage());
  }
}
