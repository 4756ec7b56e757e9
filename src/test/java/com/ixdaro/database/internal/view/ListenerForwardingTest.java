/*
 * Tests the acceptors that forward query results to the listeners of several streamed views. The
 * list acceptor cuts each cursor into blocks of a given size and sends each block to every stream,
 * one block after another, chaining the next block on the completer it passes. The parent
 * completes only when that chain ends. The aggregate acceptor forwards each result once per
 * stream, and failures of either acceptor go to the parent.
 */
package com.ixdaro.database.internal.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixdaro.database.internal.query.IAggregateQueryResult;
import com.ixdaro.database.internal.view.IAsyncCompositeViewListener.IAsyncAggregateViewListener;
import com.ixdaro.database.internal.view.IAsyncCompositeViewListener.IAsyncListViewListener;
import com.selsaren.concurrent.cancellable.impl.CancellableCountedCompleterWithChildren;
import com.selsaren.store.Types;
import com.selsaren.store.query.ArrayCursor;
import com.selsaren.store.record.IRecordBlock;
import com.selsaren.store.record.IRecordFormat;
import com.selsaren.store.record.IRecordReader;
import com.selsaren.store.record.impl.RecordFormat;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountedCompleter;
import org.junit.jupiter.api.Test;

class ListenerForwardingTest {

  static final IRecordFormat FORMAT = format("id", "label");

  static IRecordFormat format(String... names) {
    // Types are fixed to int then object, whatever names are given.
    final int[] types = {Types.TYPE_INT, Types.TYPE_OBJECT};
    return new RecordFormat(names, new Object[names.length], new Class<?>[names.length], types);
  }

  /**
   * compute does nothing, so the completer ends only through tryComplete or an exception.
   */
  static class Parent extends CancellableCountedCompleterWithChildren<Void> {
    @Override
    public void compute() {}
  }

  /** Records what the stream listeners receive; holds the completer of the first list block. */
  static class Listener {
    final List<String> received = new ArrayList<>();
    CountedCompleter<?> held;

    final IAsyncListViewListener list = new IAsyncListViewListener() {
      @Override
      public void recordsAddedAsync(StreamingViewId id, int partitionId,
          IRecordBlock<? extends IRecordReader> records, CountedCompleter<?> parent) {
        final StringBuilder sb = new StringBuilder(partitionId + ":");
        // Each block is logged as partition, then the id and label of each record.
        for (int r = 0; r < records.size(); r++) {
          sb.append(records.readInt(r, 0)).append(records.read(r, 1));
        }
        received.add(sb.toString());
        // Adding a pending count to the first completer stops it from completing until the test
        // calls tryComplete, which holds back the later blocks.
        if (held == null) {
          held = parent;
          held.addToPendingCount(1);
        }
      }
    };

    final IAsyncAggregateViewListener aggregate = new IAsyncAggregateViewListener() {
      @Override
      public void aggregatesAddedAsync(StreamingViewId id, int partitionId, IAggregateQueryResult result,
          CountedCompleter<?> parent) {
        received.add(partitionId + ":" + result + ":" + parent);
      }
    };

    /**
     * getListListener returns the list listener; any other method returns the aggregate listener.
     */
    final IAsyncCompositeViewListener composite = (IAsyncCompositeViewListener) Proxy.newProxyInstance(
        getClass().getClassLoader(), new Class<?>[] {IAsyncCompositeViewListener.class},
        (p, m, a) -> m.getName().equals("getListListener") ? list : aggregate);
  }

  @Test
  void forwardsListBlocksToEveryStreamAndCompletesTheParentWhenTheChainEnds() {
    final Listener listener = new Listener();
    final Parent parent = new Parent();
    // Two streams, blocks of 2 records.
    final var acceptor = new ListenerForwardingListResultAcceptor(
        List.of(StreamingViewId.create(), StreamingViewId.create()), listener.composite, 2, parent);

    // An empty cursor forwards nothing.
    acceptor.onResult(7, new ArrayCursor(FORMAT));
    acceptor.onResult(3, new ArrayCursor(FORMAT, new Object[] {1, "a"}, new Object[] {2, "b"},
        new Object[] {3, "c"}, new Object[] {4, "d"}, new Object[] {5, "e"}));
    // Five records in blocks of 2 give blocks of 2, 2 and 1; so far only the first has reached
    // both streams.
    assertEquals(List.of("3:1a2b", "3:1a2b"), listener.received);
    // The parent stays pending while the chain is held.
    parent.tryComplete();
    assertFalse(parent.isDone());

    listener.held.tryComplete();
    // Releasing the held completer lets the two remaining blocks go to both streams, and the
    // parent then completes normally.
    assertEquals(List.of("3:1a2b", "3:1a2b", "3:3c4d", "3:3c4d", "3:5e", "3:5e"), listener.received);
    assertTrue(parent.isDone() && !parent.isCompletedAbnormally());
  }

  @Test
  void refusesARecordOfTheWrongLengthAndCancelsOnFailure() {
    final Parent parent = new Parent();
    new ListenerForwardingListResultAcceptor(List.of(StreamingViewId.create()), new Listener().composite, 2, parent)
        .onResult(0, new ArrayCursor(format("id"), new Object[] {1}) {
          @Override
          public IRecordFormat getRecordFormat() {
            return FORMAT;
          }
        });
    // The size mismatch fails the parent instead of throwing out of onResult.
    assertTrue(parent.getException().getMessage().contains("incompatible size: 1 (actual) != 2"));

    final IllegalStateException failure = new IllegalStateException("query failed");
    final Parent list = new Parent();
    // With no streams and no listener, completeExceptionally hands the same exception to the
    // parent.
    new ListenerForwardingListResultAcceptor(List.of(), null, 2, list).completeExceptionally(failure);
    assertSame(failure, list.getException());
    final Parent aggregate = new Parent();
    new ListenerForwardingAggregateResultAcceptor(List.of(), null, aggregate).completeExceptionally(failure);
    assertSame(failure, aggregate.getException());
  }

  @Test
  void forwardsAggregateResultsToEveryStreamWithTheParent() {
    final Listener listener = new Listener();
    final Parent parent = new Parent();
    final IAggregateQueryResult result = new IAggregateQueryResult() {};
    new ListenerForwardingAggregateResultAcceptor(
            List.of(StreamingViewId.create(), StreamingViewId.create()), listener.composite, parent)
        .onResult(4, result);
    // Each stream gets the same result and the acceptor's parent, not a new completer.
    final String expected = "4:" + result + ":" + parent;
    assertEquals(List.of(expected, expected), listener.received);
    // Each create gives a distinct id.
    assertFalse(StreamingViewId.create().equals(StreamingViewId.create()));
  }
}
