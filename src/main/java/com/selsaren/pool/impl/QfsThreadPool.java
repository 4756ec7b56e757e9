/*
 * A ForkJoinPool whose constructor passes parallelism, thread factory, exception handler and async
 * mode unchanged to ForkJoinPool.
 */
package com.selsaren.pool.impl;

import java.util.concurrent.ForkJoinPool;

/**
 * The {@link ForkJoinPool} of the project.
 */
public class QfsThreadPool extends ForkJoinPool {

	public QfsThreadPool(
			final int parallelism,
			final ForkJoinWorkerThreadFactory factory,
			final Thread.UncaughtExceptionHandler handler,
			final boolean asyncMode) {
		super(parallelism, factory, handler, asyncMode);
	}
}
