package com.ixdaro.tech.core.internal.observability;

import com.ixdaro.tech.core.api.security.ISecurityDetails;
import com.ixdaro.tech.core.api.security.ISecurityFacade;
import com.ixdaro.tech.core.internal.monitoring.ITraceableQuery;

import io.opentelemetry.api.GlobalOpenTelemetry;
import io.opentelemetry.api.OpenTelemetry;
import io.opentelemetry.api.trace.Span;
import io.opentelemetry.api.trace.SpanBuilder;
import io.opentelemetry.api.trace.StatusCode;
import io.opentelemetry.api.trace.Tracer;
import io.opentelemetry.context.Scope;

import jakarta.annotation.Nullable;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;
import java.util.logging.Logger;

import lombok.Getter;
import lombok.NonNull;

/**
 * Utility class for tracing the server with OpenTelemetry.
 * <p>
 * Holds the shared span attribute names and helpers to create and decorate spans.
 */
public final class Observability {

	private Observability() {
		// The private constructor already blocks normal instantiation; throwing also stops
		// instances made through reflection.
		throw new UnsupportedOperationException("This is a utility class and cannot be instantiated.");
	}

	/**
	 * {@link java.util.logging.Logger} for this {@link Class}.
	 */
	private static final Logger logger = Logger.getLogger("vallarel.server.observability");

	/**
	 * Holds the current {@link OpenTelemetry} instance.
	 * Retrieved by default with {@link GlobalOpenTelemetry#get()}, updated through the use of the public APIs
	 */
	private static final AtomicReference<OpenTelemetry> CURRENT = new AtomicReference<>(getDefaultOtelInstance());

	/**
	 * Loads the globally configured {@link OpenTelemetry} with {@link GlobalOpenTelemetry#get()}.
	 *
	 * @return The current OpenTelemetry instance to produce telemetry data using the OpenTelemetry.
	 */
	private static OpenTelemetry getDefaultOtelInstance() {
		// This runs once, when the class is initialised through the CURRENT field. A global
		// instance registered later is not picked up unless it is passed to setOtelInstance.
		final OpenTelemetry instance = GlobalOpenTelemetry.get();
		// The equality check only chooses which message is logged. The instance is kept either
		// way, so a no-op instance still produces no telemetry.
		if (instance.equals(OpenTelemetry.noop()))
			logger.log(Level.FINE, "OpenTelemetry is not globally enabled.");
		else
			logger.log(Level.FINE, "OpenTelemetry configured by default to {0} (type: {1}),",
					new Object[] { instance, instance.getClass().getName() });
		return instance;
	}

	/**
	 * Allows explicitly setting the OpenTelemetry instance with {@link Observability#CURRENT}.
	 * for the entire application.
	 *
	 * @param instance Sets the OpenTelemetry instance in the application.
	 */
	public static void setOtelInstance(@NonNull final OpenTelemetry instance) {
		logger.log(Level.FINE, "Tracing setup with OpenTelemetry using {0} (type: {1}),",
				new Object[] { instance, instance.getClass().getName() });
		// Tracers are looked up again on every getTracer call, so the new instance applies to the
		// next span built. Spans that were already started keep the tracer they were created with.
		CURRENT.set(instance);
	}

	/**
	 * Removes any registered {@link OpenTelemetry} for the program.
	 * Resets to {@link OpenTelemetry#noop()}.
	 */
	public static void clearOtelInstance() {
		// This resets to the no-op instance, not to the global instance that was captured at class
		// initialisation.
		CURRENT.set(OpenTelemetry.noop());
	}

	/**
	 * Returns the {@link OpenTelemetry} set in {@link Observability#CURRENT} atomic
	 * reference.
	 * This would be the instance defined by GlobalOpenTelemetry unless an explicit registering
	 * method {@link Observability#setOtelInstance} has been used earlier.
	 *
	 * @return The registered OpenTelemetry instance
	 */
	public static OpenTelemetry getEffectiveOtelInstance() {
		return CURRENT.get();
	}

	// --------------- Shared Constants for observability ---------------------------------------------------------
	/**
	 * The version reported with the tracer.
	 */
	private static final String LIBRARY_VERSION = "6.1.6";

	/**
	 * IxdaRo-specific OTEL scope, used for tracing.
	 */
	public static final String AP_OTEL_SCOPE = "vallarel.server";

	/**
	 * Custom attribute for component name.
	 */
	public static final String COMPONENT_NAME_ATTRIBUTE = "vallarel.component.name";

	/**
	 * Custom attribute for cube name.
	 */
	public static final String CUBE_NAME = "cube.name";

	/**
	 * Custom attribute for the list of measures.
	 */
	public static final String MEASURE_LIST = "measures";

	/**
	 * Custom attribute for directory.
	 */
	public static final String DIRECTORY_ATTRIBUTE = "directory";

	/**
	 * Custom attribute for operation.
	 */
	public static final String OPERATION_ATTRIBUTE = "operation";

	/**
	 * Custom attribute for path.
	 */
	public static final String PATH_ATTRIBUTE = "path";

	/**
	 * Custom attribute for data providers.
	 */
	public static final String PROVIDER_NAME = "provider.name";

	/**
	 * Custom attribute for query.
	 */
	public static final String QUERY_ATTRIBUTE = "query";

	/**
	 * Custom attribute for query ID.
	 */
	public static final String QUERY_ID_ATTRIBUTE = "query.id";

	/**
	 * Query type to be set as span attribute
	 */
	public static final String QUERY_TYPE_ATTRIBUTE = "query.type";

	/**
	 * Custom attribute for measures.
	 */
	public static final String MEASURES_ATTRIBUTE = "measures";

	/**
	 * Custom attribute for the root mode.
	 */
	public static final String ROOT_ATTRIBUTE = "vallarel.root.mode";

	/**
	 * Custom attribute for service name.
	 */
	public static final String SERVICE_NAME_ATTRIBUTE = "service.name";

	/**
	 * Custom attribute for task.
	 */
	public static final String TASK_ATTRIBUTE = "task";

	/**
	 * Custom attribute for thread.
	 */
	public static final String THREAD_ATTRIBUTE = "thread";

	/**
	 * Custom attribute for username.
	 */
	public static final String USERNAME_ATTRIBUTE = "user.name";

	// --------------------------------------------------------------------------------------------------------------
	// WebSocket attributes

	/**
	 * Session ID attribute
	 */
	public static final String WEBSOCKET_SESSION_ID_ATTRIBUTE = "websocket.session.id";

	/**
	 * Stream ID attribute
	 */
	public static final String WEBSOCKET_STREAM_ID_ATTRIBUTE = "websocket.stream.id";

	/**
	 * Query ID attribute
	 */
	public static final String WEBSOCKET_QUERY_ID_ATTRIBUTE = "websocket.query.id";

	/**
	 * Enum for operation types. Use with Observability.OPERATION_ATTRIBUTE.
	 */
	public enum OperationType {
		/**
		 * For non-query operations like initial loading
		 */
		LOAD("load"),
		/**
		 * For querying
		 */
		QUERY("query");

		private final @Getter String name;

		OperationType(final String name) {
			this.name = name;
		}
	}

	// --------------------------------------------------------------------------------------------------------------
	// TRACE HELPER METHODS

	/**
	 * A variation on {@link Runnable} that may throw an exception.
	 * @param <E> The type of exception that can be thrown by {@link #unsafeRun()}, e.g. E extends Exception
	 */
	public interface ThrowingRunnable<E extends Exception> {
		/**
		 * Run code that may throw.
		 * @throws E if the code fails.
		 */
		void unsafeRun() throws E;
	}

	/**
	 * A variation on {@link Supplier} that may throw an exception.
	 * @param <T> The type of output supplied by {@link #unsafeGet()}.
	 * @param <E> The type of exception that can be thrown by {@link #unsafeGet()}, e.g. E extends Exception
	 */
	public interface ThrowingSupplier<T, E extends Exception> {
		/**
		 * Run code that may throw to supply an output.
		 * @throws E if the code fails.
		 */
		T unsafeGet() throws E;
	}


	/**
	 * A variation on {@link Function} that may throw an exception.
	 * @param <U> The type of the input argument of {@link #unsafeApply(Object)}.
	 * @param <V> The type of output supplied by {@link #unsafeApply(Object)}.
	 * @param <E> The type of exception that can be thrown by {@link #unsafeApply(Object)}, e.g. E extends Exception
	 */
	public interface ThrowingFunction<U, V, E extends Exception> {
		/**
		 * Apply code that may throw to supply an output.
		 * @throws E if the code fails.
		 */
		V unsafeApply(U argument) throws E;
	}

	/**
	 * The span level deciding which spans are created.
	 * Defaults to no spans at all.
	 */
	private static volatile SpanLevel SPAN_LEVEL = SpanLevel.createNone();

	/**
	 * Returns the tracer of the given scope from the effective installed {@link OpenTelemetry},
	 * with the related version.
	 * Use {@link #getTracer()} instead.
	 */
	private static Tracer getTracer(final String scopeName) {
		// The tracer is not cached here, which is why changes made by setOtelInstance and
		// clearOtelInstance take effect at once.
		return getEffectiveOtelInstance().getTracer(scopeName, LIBRARY_VERSION);
	}


	/**
	 * Returns the IxdaRo tracer from the effective installed TracerProvider with
	 * the {@link Observability#AP_OTEL_SCOPE} and related version.
	 * This is the only tracer allowed to be used firstly by the server.
	 * If you need to create a different type of tracer for another library,
	 * they should have tracer scopes accordingly.
	 *
	 * @return The OTEL {@link Tracer} managed for Vallarel Softwares.
	 */
	public static Tracer getTracer() {
		return getTracer(AP_OTEL_SCOPE);
	}

	/**
	 * Returns a span builder for Vallarel Server.
	 * The {@link SpanBuilder} comes from the tracer returned by {@link #getTracer()} and allows user to configure
	 * managed span parameters.
	 *
	 * @param spanName The span names given by user.
	 *                 It should be managed by user, to ensure it is scoped to the given tracer name.
	 * @return The {@link SpanBuilder} configured in {@link Observability#AP_OTEL_SCOPE} for this given spanName.
	 */
	public static SpanBuilder getSpanBuilder(final String spanName) {
		return getTracer().spanBuilder(spanName);
	}

	/**
	 * @return the {@link SpanLevel} used for traces in the Java Server
	 */
	public static SpanLevel getSpanLevel() {
		return SPAN_LEVEL;
	}

	/**
	 * Sets the {@link SpanLevel} for the Java Server traces.
	 *
	 * @param newSpanLevel the new span level, must not be null.
	 */
	public static void setSpanLevel(final SpanLevel newSpanLevel) {
		// The field is volatile, so every thread sees the new level on its next read. Rejecting
		// null guarantees that getSpanLevel never returns null.
		SPAN_LEVEL = Objects.requireNonNull(newSpanLevel);
	}

	/*
	 * Should be called as follows:
	 * {@code
	 *     public void foo() {
	 *         if(Observability.shouldTraceAccordingToSpanLevel(this)) {
	 *             // Do some trace handling
	 *         }
	 *     }
	 * }
	 *
	 * @param caller The calling object.
	 * @return <code>true</code> if the invocation is allowed based on the span level
	 */
	public static boolean shouldTraceAccordingToSpanLevel(final Object caller) {
		return getSpanLevel().shouldCreateSpan(caller);
	}

	/**
	 * Replaces runs of whitespace with a single space character like regex "\s+" would,
	 * and removes leading and trailing whitespace.
	 *
	 * @param text the text to process
	 * @return the text with spaces replaced by a single space character, or an empty string for null input.
	 */
	public static String normalizeSpace(final String text) {
		if (text == null || text.isEmpty()) {
			return "";
		}
		// Each input character writes at most one output character, so a buffer the size of the
		// input is always large enough.
		final char[] newChars = new char[text.length()];
		int count = 0;
		int whitespacesCount = 0;
		// Stays true until the first non-whitespace character, so leading whitespace is dropped
		// without writing anything.
		boolean startWhitespaces = true;
		for (int i = 0, size = text.length(); i < size; ++i) {
			final char actualChar = text.charAt(i);
			if (Character.isWhitespace(actualChar)) {
				// Only the first character of a whitespace run writes a space. For example, "a \t
				// b" becomes "a b".
				if (whitespacesCount == 0 && !startWhitespaces) {
					newChars[count++] = ' ';
				}
				whitespacesCount++;
			} else {
				startWhitespaces = false;
				// Uniform all non-breakable spaces with spaces (0xA0 => 32)
				newChars[count++] = actualChar == 160 ? ' ' : actualChar;
				whitespacesCount = 0;
			}
		}

		// The input held only whitespace, so nothing was written.
		if (startWhitespaces) {
			return "";
		}

		// A trailing run has already written one space, so that space is cut off. For "a  " the
		// buffer is "a " with count 2, and this yields "a". trim() then removes any edge spaces
		// that came from U+00A0.
		return new String(newChars, 0, count - (whitespacesCount > 0 ? 1 : 0)).trim();
	}

	/**
	 * Decorate a Span with the current running query set as a span attribute.
	 * The attribute key is {@code "query"}.
	 *
	 * @param span  the span to decorate
	 * @param query the query
	 */
	public static void decorateSpanWithQuery(final Span span, final String query) {
		// A null or empty query is stored as an empty string rather than being skipped.
		span.setAttribute(QUERY_ATTRIBUTE, normalizeSpace(query));
	}

	/**
	 * Decorate a Span with the current running query set as a span attribute.
	 * The attribute key is {@code "query"}.
	 *
	 * @param span  the span to decorate
	 * @param query the query
	 */
	public static void decorateSpanWithQuery(final Span span, final ITraceableQuery query) {
		// query must not be null. Its toString() is the text that gets recorded.
		span.setAttribute(QUERY_ATTRIBUTE, normalizeSpace(query.toString()));
	}

	/**
	 * Decorate a span with the operation type.
	 */
	public static void decorateSpanWithOperation(final Span span, final OperationType operationType) {
		span.setAttribute(OPERATION_ATTRIBUTE, operationType.getName());
	}

	/*
	 * Sets the name of the current user, taken from a snapshot of the security facade, on the span.
	 *
	 * @param span           the span in which to log the user.
	 * @param securityFacade the facade giving the current user
	 * @see ISecurityDetails#getUserName()
	 */
	public static void decorateSpanWithUsername(
			final Span span,
			final ISecurityFacade securityFacade) {
		decorateSpanWithUsername(span, securityFacade.snapshotSecurityDetails());
	}

	/*
	 * Sets the name of the current user on the span.
	 *
	 * @param span            the span in which to log the user.
	 * @param securityDetails Info about the current user
	 * @see ISecurityDetails#getUserName()
	 */
	public static void decorateSpanWithUsername(
      final Span span,
      final ISecurityDetails securityDetails) {
		// ISecurityDetails can be null in some cases, just log "N/A" when null
		if(securityDetails != null) {
			span.setAttribute(USERNAME_ATTRIBUTE, securityDetails.getUserName());
		} else {
			// The attribute is set even without security details, so these spans always carry a
			// user name key.
			span.setAttribute(USERNAME_ATTRIBUTE, "N/A");
		}
	}



	/**
	 * Executes a query with appropriate span.
	 *
	 * @param codeBlock        the code block to profile
	 * @param securityDetails  the snapshot of user's claims and rights
	 * @param spanName         the name of the span
	 * @param <T>              the return type of the query
	 * @return the query result
	 */
	public static <T, E extends Exception> T executeWithSpan(
			final ThrowingSupplier<T, E> codeBlock,
			final ISecurityDetails securityDetails,
			final String spanName) throws E {
		return executeWithSpan(codeBlock, securityDetails, spanName, Map.of());
	}

	/**
	 * Executes a query with appropriate span and additional attributes.
	 *
	 * @param codeBlock  the code block to profile
	 * @param securityDetails the snapshot of user's claims and rights
	 * @param spanName   the name of the span
	 * @param attributes a map of additional span attributes to set (can be empty or null)
	 * @param <T>        the return type of the query
	 * @return the query result
	 */
	public static <T, E extends Exception> T executeWithSpan(
			final ThrowingSupplier<T, E> codeBlock,
			final ISecurityDetails securityDetails,
			final String spanName,
			@Nullable final Map<String, String> attributes) throws E {
		// The span is started before the user name and attributes are set, so they are added to a
		// span that is already running.
		final Span span = getSpanBuilder(spanName).startSpan();
		decorateSpanWithUsername(span, securityDetails);
		// A null map and an empty map both add no attributes.
		if (attributes != null) {
			attributes.forEach(span::setAttribute);
		}
		// Making the span current parents any span started inside codeBlock to it.
		// Try-with-resources closes the scope before the catch and finally blocks run.
		try (final Scope ignored = span.makeCurrent()) {
			return codeBlock.unsafeGet();
		} catch (final Exception e) {
			// Only Exception subtypes are recorded and marked as an error. An Error still
			// propagates and still ends the span, but without an error status.
			span.recordException(e).setStatus(StatusCode.ERROR);
			// Precise rethrow lets this compile as throwing E, because the try body can only throw
			// E or unchecked exceptions.
			throw e;
		} finally {
			// The span is ended on every exit path, whether the call returns, throws an exception
			// or throws an error.
			span.end();
		}
	}

	/**
	 * Executes a void query with appropriate span.
	 *
	 * @param codeBlock        the code block to profile
	 * @param securityDetails  the snapshot of user's claims and rights
	 * @param spanName         the name of the span
	 */
	public static <E extends Exception> void executeWithSpan(
			final ThrowingRunnable<E> codeBlock,
			final ISecurityDetails securityDetails,
			final String spanName) throws E {
		// Passing null skips the attributes, exactly as Map.of() does in the supplier overload.
		executeWithSpan(codeBlock, securityDetails, spanName, null);
	}

	/**
	 * Executes a void query with appropriate span and additional attributes.
	 *
	 * @param codeBlock  the code block to profile
	 * @param securityDetails the snapshot of user's claims and rights
	 * @param spanName   the name of the span
	 * @param attributes a map of additional span attributes to set (can be empty or null)
	 */
	public static <E extends Exception> void executeWithSpan(
			final ThrowingRunnable<E> codeBlock,
			final ISecurityDetails securityDetails,
			final String spanName,
			@Nullable final Map<String, String> attributes) throws E {
		final Span span = getSpanBuilder(spanName).startSpan();
		decorateSpanWithUsername(span, securityDetails);
		if (attributes != null) {
			attributes.forEach(span::setAttribute);
		}
		try (final Scope ignored = span.makeCurrent()) {
			codeBlock.unsafeRun();
		} catch (final Exception e) {
			span.recordException(e).setStatus(StatusCode.ERROR);
			throw e;
		} finally {
			span.end();
		}
	}

	/**
	 * Executes a void query with appropriate span and additional attributes.
	 * Similar to {@link Observability#executeWithSpan(ThrowingRunnable, ISecurityDetails, String, Map)},
	 * but does not set the user on the span.
	 *
	 * @param codeBlock  the code block to profile
	 * @param spanName   the name of the span
	 * @param attributes a map of additional span attributes to set (can be empty or null)
	 */
	public static <E extends Exception> void executeWithSpan(
			final ThrowingRunnable<E> codeBlock,
			final String spanName,
			@Nullable final Map<String, String> attributes) throws E {
		// No user-name attribute is set here, so these spans have no user-name key at all.
		final Span span = getSpanBuilder(spanName).startSpan();
		if (attributes != null) {
			attributes.forEach(span::setAttribute);
		}
		try (final Scope ignored = span.makeCurrent()) {
			codeBlock.unsafeRun();
		} catch (final Exception e) {
			span.recordException(e).setStatus(StatusCode.ERROR);
			throw e;
		} finally {
			span.end();
		}
	}

}
