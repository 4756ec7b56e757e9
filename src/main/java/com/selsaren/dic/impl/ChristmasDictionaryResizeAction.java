package com.selsaren.dic.impl;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

/**
 * A resize of a Christmas dictionary that the threads finding it full share: each claims ranges of slots of the
 * original index and copies them into the resized dictionary; the one that copies the last range completes the
 * resize.
 *
 * @param <K> type of the keys
 */
public class ChristmasDictionaryResizeAction<K> {

	/** Number of slots of a range. */
	protected static final int RANGE = 1 << 12;
	/** Orders from which resizes are shared. */
	protected static final int PARALLEL_ORDER = 12;

	protected final InnerChristmasDictionary<K> original;
	protected final InnerChristmasDictionary<K> resized;
	protected final Consumer<InnerChristmasDictionary<K>> onComplete;
	protected final int numRanges;
	protected final AtomicInteger nextRange = new AtomicInteger();
	protected final AtomicInteger doneRanges = new AtomicInteger();
	protected final CountDownLatch finished = new CountDownLatch(1);
	protected volatile boolean cancelled;

	public ChristmasDictionaryResizeAction(final InnerChristmasDictionary<K> original,
			final InnerChristmasDictionary<K> resized, final int newOrder,
			final Consumer<InnerChristmasDictionary<K>> onComplete) {
		this.original = original;
		this.resized = resized;
		this.onComplete = onComplete;
		this.numRanges = (original.indexLength() + RANGE - 1) / RANGE;
	}

	/** @return true if a dictionary of the order is resized by all the threads that find it full */
	public static boolean useParallelResizing(final int originalOrder) {
		return originalOrder >= PARALLEL_ORDER;
	}

	/** Copies ranges until none is left, then returns once the resize completed or was cancelled. */
	public void helpComplete() {
		int range;
		while (!cancelled && (range = nextRange.getAndIncrement()) < numRanges) {
			resized.rehash(original, range * RANGE, Math.min((range + 1) * RANGE, original.indexLength()));
			if (doneRanges.incrementAndGet() == numRanges) {
				complete();
			}
		}
		try {
			finished.await();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	protected synchronized void complete() {
		if (!cancelled) {
			onComplete.accept(resized);
		}
		finished.countDown();
	}

	/** Stops the resize: the completion never runs after this returns (it waits for one running). */
	public void cancel() {
		cancelled = true;
		synchronized (this) {
			finished.countDown();
		}
	}
}
