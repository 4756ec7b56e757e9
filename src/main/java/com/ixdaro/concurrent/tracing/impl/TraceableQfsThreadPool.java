package com.ixdaro.concurrent.tracing.impl;

import com.selsaren.concurrent.cancellable.impl.CancellableCountedCompleter;
import com.selsaren.concurrent.cancellable.impl.CancellableForkJoinTask;
import com.selsaren.pool.impl.QfsThreadPool;

import java.util.concurrent.Callable;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.ForkJoinTask;

/**
 * Traceable implementation of {@link QfsThreadPool}.
 */
public class TraceableQfsThreadPool extends QfsThreadPool {

    /**
     * Initialize a new {@link TraceableQfsThreadPool} directly from parameters of {@link ForkJoinPool}.
     */
    public TraceableQfsThreadPool(
            final int parallelism,
            final ForkJoinPool.ForkJoinWorkerThreadFactory factory,
            final Thread.UncaughtExceptionHandler handler,
            final boolean asyncMode) {
        super(parallelism, factory, handler, asyncMode);
    }

    /**
     * Convert a given {@link ForkJoinTask} to a {@link TraceableForkJoinTask}, except if
     * {@code delegate} is an instance of {@link CancellableCountedCompleter} or
     * {@link CancellableForkJoinTask}, in which case the argument is returned.
     * 
     * @param delegate The {@link ForkJoinTask} to be wrapped.
     * 
     * @return A possibly traceable {@link ForkJoinTask}.
     */
    private <T> ForkJoinTask<T> wrap(final ForkJoinTask<T> delegate) {
        // Cancellable tasks are submitted as they are, without a tracing span.
        if (delegate instanceof CancellableCountedCompleter || delegate instanceof CancellableForkJoinTask) {
            return delegate;
        }
        return new TraceableForkJoinTask<>(delegate);
    }

    @Override
    public <T> ForkJoinTask<T> submit(final Callable<T> task) {
        // The Callable is adapted into a ForkJoinTask so it can be wrapped. The returned handle is
        // the wrapper, whose cancel and result calls go to the delegate.
        return super.submit(new TraceableForkJoinTask<>(ForkJoinTask.adapt(task)));
    }

    @Override
    public <T> ForkJoinTask<T> submit(final ForkJoinTask<T> task) {
        return super.submit(wrap(task));
    }

    @Override
    public <T> ForkJoinTask<T> submit(final Runnable task, final T result) {
        return super.submit(new TraceableForkJoinTask<>(ForkJoinTask.adapt(task, result)));
    }

    @Override
    public ForkJoinTask<?> submit(final Runnable task) {
        return super.submit(new TraceableForkJoinTask<>(ForkJoinTask.adapt(task)));
    }

    @Override
    public void execute(final Runnable task) {
        super.execute(new TraceableForkJoinTask<>(ForkJoinTask.adapt(task)));
    }

    @Override
    public void execute(final ForkJoinTask<?> task) {
        // Unlike submit(ForkJoinTask), this wraps every task, cancellable ones included.
        super.execute(new TraceableForkJoinTask<>(task));
    }
}
