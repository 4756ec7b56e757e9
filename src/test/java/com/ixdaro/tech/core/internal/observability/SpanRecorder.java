/*
 * Builds an OpenTelemetry instance out of dynamic proxies and records every span started through
 * it, using the API without an SDK. Calls on the OpenTelemetry proxy lead through proxied
 * providers and tracers to spanBuilder, which creates a Rec. The builder proxy fills that Rec;
 * startSpan then assigns ids, adds the Rec to spans and returns a span proxy that writes status,
 * exception and end into the same Rec. spans and the Rec fields use concurrent or volatile types,
 * so records can be read from other threads.
 */
package com.ixdaro.tech.core.internal.observability;

import io.opentelemetry.api.OpenTelemetry;
import io.opentelemetry.api.common.AttributeKey;
import io.opentelemetry.api.trace.Span;
import io.opentelemetry.api.trace.SpanContext;
import io.opentelemetry.api.trace.StatusCode;
import io.opentelemetry.api.trace.TraceFlags;
import io.opentelemetry.api.trace.TraceState;
import io.opentelemetry.context.Context;
import io.opentelemetry.context.propagation.ContextPropagators;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/** Records the spans made through its {@link OpenTelemetry}, on the API alone. */
public final class SpanRecorder {

  /** A recorded span. */
  public static final class Rec {
    public String name;
    /**
     * Keys are stored by name, so string keys and typed attribute keys share one map.
     */
    public final Map<String, Object> attributes = new ConcurrentHashMap<>();
    public volatile StatusCode status = StatusCode.UNSET;
    public volatile Throwable exception;
    public volatile boolean ended;
    /**
     * Stays invalid unless setParent is called, in which case start falls back to the current
     * span.
     */
    public SpanContext parent = SpanContext.getInvalid();
    public SpanContext context;
  }

  public final List<Rec> spans = new CopyOnWriteArrayList<>();
  /**
   * One counter supplies both trace ids and span ids, so the ids of one recorder never repeat. It
   * is incremented before use, so the first id drawn is 2.
   */
  private final AtomicLong ids = new AtomicLong(1);

  @SuppressWarnings("unchecked")
  private static <T> T proxy(Class<T> type, InvocationHandler h) {
    return (T) Proxy.newProxyInstance(SpanRecorder.class.getClassLoader(), new Class<?>[] {type}, h);
  }

  public OpenTelemetry openTelemetry() {
    // The method name decides the reply: propagators are a no-op, Object methods go to the
    // recorder, and any other call returns a proxy of its return type handled by tracing.
    return proxy(OpenTelemetry.class, (p, m, a) -> switch (m.getName()) {
      case "getPropagators" -> ContextPropagators.noop();
      case "toString", "hashCode", "equals" -> m.invoke(this, a);
      default -> proxy(m.getReturnType(), this::tracing);
    });
  }

  private Object tracing(Object p, java.lang.reflect.Method m, Object[] a) throws Throwable {
    if (!m.getName().equals("spanBuilder")) {
      // Default interface methods run their own code on the proxy. Other methods return a further
      // tracing proxy of their return type, so chains such as provider then tracer reach
      // spanBuilder.
      return m.isDefault() ? InvocationHandler.invokeDefault(p, m, a) : proxy(m.getReturnType(), this::tracing);
    }
    final Rec rec = new Rec();
    // The span name is the first argument of spanBuilder.
    rec.name = (String) a[0];
    return proxy(io.opentelemetry.api.trace.SpanBuilder.class, (b, bm, ba) -> {
      switch (bm.getName()) {
        case "setAttribute" -> put(rec, ba);
        case "setParent" -> rec.parent = Span.fromContext((Context) ba[0]).getSpanContext();
        case "startSpan" -> {
          return start(rec);
        }
        default -> { }
      }
      // Every builder call except startSpan returns the builder itself, so calls can chain.
      return b;
    });
  }

  private static void put(Rec rec, Object[] a) {
    // An AttributeKey is stored under its key name; otherwise the first argument is taken as a
    // string.
    rec.attributes.put(a[0] instanceof AttributeKey ? ((AttributeKey<?>) a[0]).getKey() : (String) a[0], a[1]);
  }

  private Span start(Rec rec) {
    // An explicit valid parent is kept. Otherwise the span of the current context becomes the
    // parent, which is how nesting through makeCurrent shows up.
    if (!rec.parent.isValid()) {
      rec.parent = Span.current().getSpanContext();
    }
    // A child reuses its parent's trace id. A root draws a new 32-digit hex trace id; for example,
    // counter value 2 gives 31 zeros followed by "2".
    final String trace = rec.parent.isValid() ? rec.parent.getTraceId() : String.format("%032x", ids.incrementAndGet());
    // Span ids are 16 hex digits long, and every span is marked sampled.
    rec.context = SpanContext.create(trace, String.format("%016x", ids.incrementAndGet()), TraceFlags.getSampled(), TraceState.getDefault());
    spans.add(rec);
    return proxy(Span.class, (s, m, a) -> {
      switch (m.getName()) {
        case "setAttribute" -> put(rec, a);
        case "setStatus" -> rec.status = (StatusCode) a[0];
        case "recordException" -> rec.exception = (Throwable) a[0];
        case "end" -> rec.ended = true;
        case "getSpanContext" -> {
          return rec.context;
        }
        case "isRecording" -> {
          return true;
        }
        // These default methods place this proxy in the context, so Span.current() returns it
        // afterwards.
        case "storeInContext", "makeCurrent" -> {
          return InvocationHandler.invokeDefault(s, m, a);
        }
        case "hashCode", "equals", "toString" -> {
          // Object methods are answered by the Rec, so two span proxies over one Rec compare
          // equal.
          return m.invoke(rec, a);
        }
        default -> { }
      }
      // Setter calls return the span proxy itself so they can chain.
      return s;
    });
  }
}
