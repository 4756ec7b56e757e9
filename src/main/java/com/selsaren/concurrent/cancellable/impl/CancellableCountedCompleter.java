package com.selsaren.concurrent.cancellable.impl;

import java.util.concurrent.CountedCompleter;

/**
 * {@link CountedCompleter} that can be cancelled with a cause.
 *
 * @param <T> type of the result
 */
public abstract class CancellableCountedCompleter<T> extends CountedCompleter<T> {

	private static final long serialVersionUID = 1L;

	protected CancellableCountedCompleter() {
		super();
	}

	protected CancellableCountedCompleter(final CountedCompleter<?> completer) {
		super(completer);
	}

	/**
	 * Cancels this task: it completes exceptionally with the cause, which reaches its completers.
	 *
	 * @param cause why the task is cancelled
	 */
	public void cancel(final Throwable cause) {
		completeExceptionally(cause);
	}
}
