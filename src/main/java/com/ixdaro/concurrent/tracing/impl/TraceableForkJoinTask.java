package com.ixdaro.concurrent.tracing.impl;

import com.ixdaro.tech.core.internal.observability.Observability;
import com.ixdaro.tracing.util.ReflectionUtils;

import io.opentelemetry.api.trace.Span;
import io.opentelemetry.context.Context;
import io.opentelemetry.context.Scope;

import java.lang.reflect.Method;
import java.util.concurrent.ForkJoinTask;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * {@link ForkJoinTask} whose execution is traceable using {@link Observability#getTracer()}.
 * 
 */
final class TraceableForkJoinTask<T> extends ForkJoinTask<T> {

	private static final long serialVersionUID = 60001L;
	private static final Logger LOGGER = Logger
			.getLogger(TraceableForkJoinTask.class.getSimpleName());
	private static final Method FORKJOIN_TASK_EXEC_METHOD;
	static {
		// doExec is not public on ForkJoinTask, so it is called by reflection. It runs the
		// delegate and records completion and exceptions on the delegate itself.
		final Method doExecMethod = ReflectionUtils.findMethod(ForkJoinTask.class, "doExec");
		ReflectionUtils.makeAccessible(doExecMethod);
		FORKJOIN_TASK_EXEC_METHOD = doExecMethod;
	}
	/** The {@link ForkJoinTask} that this delegates.*/
	private final ForkJoinTask<T> delegate;
	/** The current {@link Span} of the thread that created this task. */
	private final transient Span parentSpan;
	/** The current {@link Context} of the thread that created this task. */
	private final transient Context traceContext;

	public TraceableForkJoinTask(final ForkJoinTask<T> delegate) {
		this.delegate = delegate;
		// Set the parent and traceContext for thread local propagation.
		this.parentSpan = Span.current();
		this.traceContext = Context.current();
	}

	@Override
	protected boolean exec() {

		final Span span;
		// When this task is not traced, the parent span is made current instead, so spans opened
		// inside still nest under the submitter.
		if (Observability.shouldTraceAccordingToSpanLevel(this.delegate)) {
			span = Observability.getTracer().spanBuilder(this.delegate.getClass().getSimpleName())
					.setParent(this.traceContext)
					.setAttribute("Task", Observability.normalizeSpace(this.delegate.toString()))
					.setAttribute("Thread", Thread.currentThread().getName())
					.startSpan();
		} else {
			span = this.parentSpan;
		}
		// Closing the scope restores the worker thread's previous context.
		try (Scope scope = span.makeCurrent()) {
			if (LOGGER.isLoggable(Level.FINE)) {
				LOGGER.fine(
						"Executing ForkJoinTask" + this.delegate.getClass().getSimpleName() + " (based on "
								+ FORKJOIN_TASK_EXEC_METHOD.getDeclaringClass().getSimpleName() + ").");
			}
			ReflectionUtils.invokeMethod(FORKJOIN_TASK_EXEC_METHOD, this.delegate);
			// A completer may finish later, through its children: the wrapper waits for it.
			this.delegate.quietlyJoin();
			// The delegate's failure is recorded by doExec on the delegate, not thrown here.
			if (this.delegate.getException() != null) {
				span.recordException(this.delegate.getException());
				// The wrapper fails with the delegate, so the submitter's handle throws.
				super.completeExceptionally(this.delegate.getException());
			}
			// Completion is reported from the delegate.
			return this.delegate.isDone();
		} finally {
			// Only a span started here is ended; the parent span belongs to the submitter.
			if (span != this.parentSpan) {
				span.end();
			}
		}
	}

	@Override
	public boolean cancel(boolean mayInterruptIfRunning) {
		// The handle is cancelled with its delegate, so it reports the cancellation as a plain task does.
		return this.delegate.cancel(mayInterruptIfRunning) && super.cancel(mayInterruptIfRunning);
	}

	@Override
	public void completeExceptionally(final Throwable ex) {
		this.delegate.completeExceptionally(ex);
	}

	@Override
	public void complete(final T value) {
		this.delegate.complete(value);
	}

	@Override
	public void reinitialize() {
		this.delegate.reinitialize();
	}

	@Override
	public boolean tryUnfork() {
		return this.delegate.tryUnfork();
	}

	@Override
	public T getRawResult() {
		return this.delegate.getRawResult();
	}

	/**
	 * The result lives on the delegate and is read through getRawResult.
	 */
	@Override
	protected void setRawResult(T value) {
		// This method does nothing as the result is handled by the delegate.
	}

}
