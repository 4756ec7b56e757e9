/*
 * Tests a traceable fork-join pool. Tasks must see the submitter's tracing context, and must get a
 * span of their own when the span level allows it. A counted completer that fails through a forked
 * child must fail its handle. A handle cancelled while still queued must report the cancellation.
 * Cancellable completers must be returned by submit as they are. After each test the pool is shut
 * down and the observability settings are reset.
 */
package com.ixdaro.concurrent.tracing.impl;

import static org.junit.jupiter.api.Assertions.*;

import com.ixdaro.tech.core.internal.observability.Observability;
import com.ixdaro.tech.core.internal.observability.SpanLevel;
import com.ixdaro.tech.core.internal.observability.SpanRecorder;
import com.selsaren.concurrent.cancellable.impl.CancellableCountedCompleter;
import io.opentelemetry.api.trace.Span;
import io.opentelemetry.context.Scope;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.CountedCompleter;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.ForkJoinTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class TraceableQfsThreadPoolTest {

  /**
   * The cancellation test relies on this pool running two tasks at once: two blocking tasks leave
   * a third one queued.
   */
  private final TraceableQfsThreadPool pool =
      new TraceableQfsThreadPool(2, ForkJoinPool.defaultForkJoinWorkerThreadFactory, null, false);

  @AfterEach
  void tearDown() {
    pool.shutdownNow();
    // Resetting the span level and the OpenTelemetry instance keeps one test's tracing settings
    // from reaching the next test.
    Observability.setSpanLevel(SpanLevel.createNone());
    Observability.clearOtelInstance();
  }

  @Test
  void tasksRunAndCarryTheSubmitterContextAndASpanWhenTheLevelAllows() throws Exception {
    final SpanRecorder recorder = new SpanRecorder();
    Observability.setOtelInstance(recorder.openTelemetry());
    final Span submitter = Observability.getTracer().spanBuilder("submitter").startSpan();
    try (Scope ignored = submitter.makeCurrent()) {
      // Span level none: the task sees the submitter's span itself
      assertEquals(submitter.getSpanContext(), pool.submit(() -> Span.current().getSpanContext()).get());
      final int[] ran = new int[1];
      // The runnable submit, the runnable-with-result submit and execute each raise the counter
      // once. execute returns no handle, so awaitQuiescence waits for it before the count of 3 is
      // checked.
      pool.submit(() -> ran[0]++).get();
      assertEquals("r", pool.submit(() -> ran[0]++, "r").get());
      pool.execute(() -> ran[0]++);
      pool.awaitQuiescence(5, TimeUnit.SECONDS);
      assertEquals(3, ran[0]);

      // A level accepting every caller makes the task run in a new span, so its current context
      // must differ from the submitter's.
      Observability.setSpanLevel(new SpanLevel(caller -> true));
      final Callable<Object> inner = () -> Span.current().getSpanContext();
      assertNotEquals(submitter.getSpanContext(), pool.submit(inner).get());
    }
    // The recorded span at index 1 is expected to be the task's span: its parent is the submitter,
    // it has ended, and it carries a Thread attribute.
    final SpanRecorder.Rec task = recorder.spans.get(1);
    assertEquals(submitter.getSpanContext(), task.parent);
    assertTrue(task.ended);
    assertNotNull(task.attributes.get("Thread"));
  }

  @Test
  void aTaskFailingLaterThroughItsChildFailsItsHandle() {
    final CountedCompleter<Void> failing = new CountedCompleter<>() {
      @Override
      public void compute() {
        // There is one pending child, so the parent's tryComplete only lowers the count and the
        // root waits. The child fails after 100 ms, and its exception completes the root
        // exceptionally, which get reports as ExecutionException.
        setPendingCount(1);
        new CountedCompleter<Void>(this) {
          @Override
          public void compute() {
            LockSupport.parkNanos(100_000_000);
            throw new IllegalStateException("boom");
          }
        }.fork();
        tryComplete();
      }
    };
    final ExecutionException e = assertThrows(ExecutionException.class, () -> pool.submit(failing).get(5, TimeUnit.SECONDS));
    assertTrue(e.getCause().getMessage().contains("boom"));
  }

  @Test
  void aHandleCancelledBeforeItsTaskRunsReportsTheCancellation() throws Exception {
    final CountDownLatch release = new CountDownLatch(1);
    // Both tasks block on the latch, which keeps the third task queued so that cancel succeeds
    // before it runs.
    pool.submit(() -> { release.await(); return null; });
    pool.submit(() -> { release.await(); return null; });
    final ForkJoinTask<String> handle = pool.submit(() -> "ran");
    assertTrue(handle.cancel(true));
    release.countDown();
    assertTrue(handle.isCancelled());
    assertTrue(handle.isDone());
    assertThrows(CancellationException.class, handle::get);
  }

  @Test
  void cancellableTasksPassUnwrapped() {
    final CancellableCountedCompleter<Void> task = new CancellableCountedCompleter<>() {
      @Override
      public void compute() {
        tryComplete();
      }
    };
    // assertSame proves that submit returns the task itself rather than a wrapper.
    assertSame(task, pool.submit(task));
    task.join();
  }
}
