package com.ixdaro.database.internal.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixdaro.database.internal.query.IAggregateQueryResult;
import com.selsaren.concurrent.cancellable.impl.CancellableCountedCompleterWithChildren;
import com.selsaren.store.Types;
import com.selsaren.store.impl.ChunkSetRecordBlock;
import com.selsaren.store.query.ICursor;
import com.selsaren.store.record.IRecordBlock;
import com.selsaren.store.record.IRecordFormat;
import com.selsaren.store.record.IRecordReader;
import com.selsaren.store.record.impl.RecordFormat;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountedCompleter;
import org.junit.jupiter.api.Test;

class ListenerForwardingTest {

  static final IRecordFormat FORMAT = format("id", "label");

  static IRecordFormat format(String... names) {
    final int[] types = {Types.TYPE_INT, Types.TYPE_OBJECT};
    return new RecordFormat(names, new Object[names.length], new Class<?>[names.length], types);
  }

  static <T> T proxy(Class<T> type, InvocationHandler handler) {
    return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, handler));
  }

  static class Parent extends CancellableCountedCompleterWithChildren<Void> {
    @Override
    public void compute() {}
  }

  /** A cursor over rows, read through records of the given format. */
  static ICursor cursor(IRecordFormat recordFormat, Object[]... rows) {
    final int[] current = {-1};
    return proxy(ICursor.class, (p, m, a) -> {
      switch (m.getName()) {
        case "hasNext":
          return current[0] + 1 < rows.length;
        case "next":
          return ++current[0] < rows.length;
        case "getRecordFormat":
          return FORMAT;
        default:
          final Object[] row = rows[current[0]];
          return proxy(IRecordReader.class, (q, n, b) -> b == null ? recordFormat : row[(int) b[0]]);
      }
    });
  }

  /**
   * Records what the stream listeners receive. It keeps the first list block (made immutable) and
   * holds its completer until released.
   */
  static class Listener {
    final List<String> received = new ArrayList<>();
    final List<IRecordBlock<?>> kept = new ArrayList<>();
    CountedCompleter<?> held;

    String print(IRecordBlock<?> records) {
      final StringBuilder sb = new StringBuilder();
      for (int r = 0; r < records.size(); r++) {
        sb.append(records.readInt(r, 0)).append(records.read(r, 1));
      }
      return sb.toString();
    }

    final Object list = proxy(IAsyncCompositeViewListener.IAsyncListViewListener.class, (p, m, a) -> {
      final IRecordBlock<?> records = (IRecordBlock<?>) a[2];
      received.add(a[1] + ":" + print(records));
      if (held == null) {
        ((ChunkSetRecordBlock) records).makeImmutable();
        kept.add(records);
        held = (CountedCompleter<?>) a[3];
        held.addToPendingCount(1);
      }
      return null;
    });

    final Object aggregate = proxy(IAsyncCompositeViewListener.IAsyncAggregateViewListener.class,
        (p, m, a) -> received.add(a[1] + ":" + a[2] + ":" + a[3]) ? null : null);

    final IAsyncCompositeViewListener composite = proxy(IAsyncCompositeViewListener.class,
        (p, m, a) -> m.getName().equals("getListListener") ? list : aggregate);
  }

  @Test
  void forwardsListBlocksToEveryStreamAndCompletesTheParentWhenTheChainEnds() {
    final Listener listener = new Listener();
    final Parent parent = new Parent();
    final ListenerForwardingListResultAcceptor acceptor =
        new ListenerForwardingListResultAcceptor(
            List.of(StreamingViewId.create(), StreamingViewId.create()), listener.composite, 2, parent);

    acceptor.onResult(7, cursor(FORMAT));
    acceptor.onResult(3, cursor(FORMAT, new Object[] {1, "a"}, new Object[] {2, "b"},
        new Object[] {3, "c"}, new Object[] {4, "d"}, new Object[] {5, "e"}));
    assertEquals(List.of("3:1a2b", "3:1a2b"), listener.received);
    parent.tryComplete();
    assertFalse(parent.isDone());

    listener.held.tryComplete();
    assertEquals(List.of("3:1a2b", "3:1a2b", "3:3c4d", "3:3c4d", "3:5e", "3:5e"), listener.received);
    assertEquals("1a2b", listener.print(listener.kept.get(0)));
    assertTrue(parent.isDone() && !parent.isCompletedAbnormally());
  }

  @Test
  void refusesARecordOfTheWrongLengthAndCancelsOnFailure() {
    final Parent parent = new Parent();
    new ListenerForwardingListResultAcceptor(List.of(StreamingViewId.create()), new Listener().composite, 2, parent)
        .onResult(0, cursor(format("id"), new Object[] {1}));
    assertTrue(parent.getException().getMessage().contains("incompatible size: 1 (actual) != 2"));

    final IllegalStateException failure = new IllegalStateException("query failed");
    final Parent list = new Parent();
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
    final String expected = "4:" + result + ":" + parent;
    assertEquals(List.of(expected, expected), listener.received);
  }

  @Test
  void createGivesDistinctIds() {
    assertFalse(StreamingViewId.create().equals(StreamingViewId.create()));
  }
}
