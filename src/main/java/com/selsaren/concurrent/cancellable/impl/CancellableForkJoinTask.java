package com.selsaren.concurrent.cancellable.impl;

import java.util.concurrent.ForkJoinTask;

/**
 * {@link ForkJoinTask} that handles its own cancellation.
 *
 * @param <T> type of the result
 */
public abstract class CancellableForkJoinTask<T> extends ForkJoinTask<T> {

	private static final long serialVersionUID = 1L;
}
