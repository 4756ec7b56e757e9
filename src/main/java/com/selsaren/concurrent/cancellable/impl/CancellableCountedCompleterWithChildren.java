package com.selsaren.concurrent.cancellable.impl;

import java.util.concurrent.CountedCompleter;

/**
 * {@link CancellableCountedCompleter} that is the completer of the tasks built under it.
 *
 * @param <T> type of the result
 */
public abstract class CancellableCountedCompleterWithChildren<T> extends CancellableCountedCompleter<T> {

	private static final long serialVersionUID = 1L;

	protected CancellableCountedCompleterWithChildren() {
		super();
	}

	protected CancellableCountedCompleterWithChildren(final CountedCompleter<?> completer) {
		super(completer);
	}
}
