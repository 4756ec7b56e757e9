package com.ixdaro.database.internal.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixdaro.database.internal.query.IAggregateQueryResult;
import com.ixdaro.database.internal.schema.ITransactionInformation;
import com.selsaren.concurrent.cancellable.impl.CancellableCountedCompleterWithChildren;
import com.selsaren.multiversion.IEpoch;
import com.selsaren.store.Types;
import com.selsaren.store.query.ICursor;
import com.selsaren.store.record.IRecordBlock;
import com.selsaren.store.record.IRecordFormat;
import com.selsaren.store.record.IRecordReader;
import com.selsaren.store.record.impl.RecordFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountedCompleter;
import org.junit.jupiter.api.Test;

class ListenerForwardingTest {

  static final IRecordFormat FORMAT = format("id", "label");

  static IRecordFormat format(String... names) {
    final int[] types = new int[names.length];
    types[0] = Types.TYPE_INT;
    for (int i = 1; i < names.length; i++) {
      types[i] = Types.TYPE_OBJECT;
    }
    return new RecordFormat(names, new Object[names.length], new Class<?>[names.length], types);
  }

  static class Parent extends CancellableCountedCompleterWithChildren<Void> {
    @Override
    public void compute() {}
  }

  /** A cursor over rows whose first field is an int, read through records of a given format. */
  static ICursor cursor(IRecordFormat recordFormat, Object[]... rows) {
    return new ICursor() {
      int current = -1;

      public boolean hasNext() {
        return current + 1 < rows.length;
      }

      public boolean next() {
        return ++current < rows.length;
      }

      public IRecordReader getRecord() {
        final Object[] row = rows[current];
        return new IRecordReader() {
          public IRecordFormat getFormat() {
            return recordFormat;
          }

          public Object read(int i) {
            return row[i];
          }

          public boolean readBoolean(int i) {
            return (Boolean) row[i];
          }

          public int readInt(int i) {
            return (Integer) row[i];
          }

          public long readLong(int i) {
            return (Long) row[i];
          }

          public float readFloat(int i) {
            return (Float) row[i];
          }

          public double readDouble(int i) {
            return (Double) row[i];
          }
        };
      }

      public IRecordFormat getRecordFormat() {
        return FORMAT;
      }
    };
  }

  /** Records what its stream listeners receive; the first list block is held until released. */
  static class Listener implements IAsyncCompositeViewListener {
    final List<String> received = new ArrayList<>();
    CountedCompleter<?> held;
    boolean hold;

    public IAsyncListViewListener getListListener(StreamingViewId id) {
      return new IAsyncListViewListener() {
        public void recordsAddedAsync(
            StreamingViewId streamingViewId,
            int partitionId,
            IRecordBlock<? extends IRecordReader> records,
            CountedCompleter<?> parent) {
          final StringBuilder sb = new StringBuilder(partitionId + ":");
          for (int r = 0; r < records.size(); r++) {
            sb.append(records.readInt(r, 0)).append(records.read(r, 1));
          }
          received.add(sb.toString());
          if (hold && held == null) {
            parent.addToPendingCount(1);
            held = parent;
          }
        }
      };
    }

    public IAsyncAggregateViewListener getAggregateListener(StreamingViewId id) {
      return new IAsyncAggregateViewListener() {
        public void aggregatesAddedAsync(
            StreamingViewId streamingViewId,
            int partitionId,
            IAggregateQueryResult result,
            CountedCompleter<?> parent) {
          received.add(partitionId + ":" + result + ":" + parent);
        }
      };
    }

    public boolean supportsConditionalRemoveWhere(StreamingViewId id) {
      return false;
    }

    public void transactionStarted(IEpoch epoch, ITransactionInformation info) {}

    public void transactionCommitted(IEpoch epoch) {}

    public void transactionRolledBack() {}

    public Exception onSelfFailure(Throwable t) {
      return null;
    }
  }

  @Test
  void forwardsListBlocksToEveryStreamAndCompletesTheParentWhenTheChainEnds() {
    final Listener listener = new Listener();
    listener.hold = true;
    final Parent parent = new Parent();
    final ListenerForwardingListResultAcceptor acceptor =
        new ListenerForwardingListResultAcceptor(
            List.of(StreamingViewId.create(), StreamingViewId.create()), listener, 2, parent);

    acceptor.onResult(7, cursor(FORMAT));
    acceptor.onResult(
        3, cursor(FORMAT, new Object[] {1, "a"}, new Object[] {2, "b"}, new Object[] {3, "c"}));
    assertEquals(List.of("3:1a2b", "3:1a2b"), listener.received);
    parent.tryComplete();
    assertFalse(parent.isDone());

    listener.held.tryComplete();
    assertEquals(List.of("3:1a2b", "3:1a2b", "3:3c", "3:3c"), listener.received);
    assertTrue(parent.isDone() && !parent.isCompletedAbnormally());
  }

  @Test
  void refusesARecordOfTheWrongLengthAndCancelsOnFailure() {
    final Parent parent = new Parent();
    new ListenerForwardingListResultAcceptor(List.of(StreamingViewId.create()), new Listener(), 2, parent)
        .onResult(0, cursor(format("id"), new Object[] {1}));
    assertTrue(parent.getException().getMessage().contains("incompatible size: 1 (actual) != 2"));

    final Parent other = new Parent();
    final IllegalStateException failure = new IllegalStateException("query failed");
    new ListenerForwardingListResultAcceptor(List.of(), new Listener(), 2, other)
        .completeExceptionally(failure);
    assertSame(failure, other.getException());
    final Parent aggregateParent = new Parent();
    new ListenerForwardingAggregateResultAcceptor(List.of(), new Listener(), aggregateParent)
        .completeExceptionally(failure);
    assertSame(failure, aggregateParent.getException());
  }

  @Test
  void forwardsAggregateResultsToEveryStreamWithTheParent() {
    final Listener listener = new Listener();
    final Parent parent = new Parent();
    final IAggregateQueryResult result = new IAggregateQueryResult() {};
    new ListenerForwardingAggregateResultAcceptor(
            List.of(StreamingViewId.create(), StreamingViewId.create()), listener, parent)
        .onResult(4, result);
    assertEquals(List.of("4:" + result + ":" + parent, "4:" + result + ":" + parent), listener.received);
  }
}
