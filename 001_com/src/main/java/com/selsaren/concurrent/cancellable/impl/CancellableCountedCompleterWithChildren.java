package com.selsaren.concurrent.cancellable.impl;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountedCompleter;

/**
 * {@link CancellableCountedCompleter} whose cancellation also cancels the cancellable completers
 * built under it that are not done yet.
 *
 * @param <T> type of the result
 */
public abstract class CancellableCountedCompleterWithChildren<T> extends CancellableCountedCompleter<T> {

	private static final long serialVersionUID = 1L;

	/** The children built under this task. */
	private final transient Queue<CancellableCountedCompleter<?>> children = new ConcurrentLinkedQueue<>();

	protected CancellableCountedCompleterWithChildren() {
		super();
	}

	protected CancellableCountedCompleterWithChildren(final CountedCompleter<?> completer) {
		super(completer);
	}

	/** Registers a child, dropping the ones already done. */
	void addChild(final CancellableCountedCompleter<?> child) {
		this.children.removeIf(CountedCompleter::isDone);
		this.children.add(child);
	}

	@Override
	public void cancel(final Throwable cause) {
		for (CancellableCountedCompleter<?> child; (child = this.children.poll()) != null;) {
			if (!child.isDone()) {
				child.cancel(cause);
			}
		}
		super.cancel(cause);
	}
}
