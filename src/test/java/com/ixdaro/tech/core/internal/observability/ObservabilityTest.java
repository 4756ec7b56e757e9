/*
 * Tests that executeWithSpan runs a block inside a new current span that carries the user name and
 * extra attributes, records and rethrows a failure with an error status, and ends the span in both
 * cases. It also checks that query and operation decorations land as attributes, and that nothing
 * is recorded after clearOtelInstance. SpanRecorder supplies the OpenTelemetry instance, and
 * tearDown clears it so the next test starts without one.
 */
package com.ixdaro.tech.core.internal.observability;

import static org.junit.jupiter.api.Assertions.*;

import io.opentelemetry.api.trace.Span;
import io.opentelemetry.api.trace.StatusCode;
import java.io.IOException;
import java.util.Map;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ObservabilityTest {

  private final SpanRecorder recorder = new SpanRecorder();

  @AfterEach
  void tearDown() {
    Observability.clearOtelInstance();
  }

  @Test
  void blocksRunInASpanWithTheUserAndAFailureIsRecordedAndRethrown() throws Exception {
    Observability.setOtelInstance(recorder.openTelemetry());
    assertEquals(3, Observability.executeWithSpan(() -> {
      // The first recorded span must be the current span inside the block.
      assertEquals(recorder.spans.get(0).context, Span.current().getSpanContext());
      return 3;
    }, () -> "alice", "s1", Map.of("k", "v")));
    final IOException failure = new IOException("x");
    assertSame(failure, assertThrows(IOException.class, () -> Observability.executeWithSpan(() -> {
      throw failure;
    }, null, "s2")));
    final SpanRecorder.Rec ok = recorder.spans.get(0);
    final SpanRecorder.Rec failed = recorder.spans.get(1);
    assertEquals(Map.of(Observability.USERNAME_ATTRIBUTE, "alice", "k", "v"), ok.attributes);
    assertTrue(ok.ended && failed.ended);
    assertEquals(StatusCode.UNSET, ok.status);
    assertEquals("N/A", failed.attributes.get(Observability.USERNAME_ATTRIBUTE));
    assertEquals(StatusCode.ERROR, failed.status);
    assertSame(failure, failed.exception);

    final Span span = Observability.getSpanBuilder("s3").startSpan();
    // Runs of whitespace, including a no-break space, collapse to single spaces, and the ends are
    // trimmed.
    Observability.decorateSpanWithQuery(span, " a \t b\u00a0 ");
    Observability.decorateSpanWithOperation(span, Observability.OperationType.LOAD);
    assertEquals(Map.of("query", "a b", "operation", "load"), recorder.spans.get(2).attributes);

    Observability.clearOtelInstance();
    Observability.executeWithSpan(() -> {}, "s4", null);
    // With no instance set, the block still runs but no span reaches the recorder, so the count
    // stays at three.
    assertEquals(3, recorder.spans.size());
  }
}
