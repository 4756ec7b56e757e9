package com.selsaren.memory.impl;

import com.selsaren.memory.IFence;

import java.lang.ref.PhantomReference;
import java.lang.ref.ReferenceQueue;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Phantom of a {@link Fence}: it holds the cleaners of the fence and the link to the next phantom, and outlives the
 * fence.
 */
public class PhantomFence extends PhantomReference<IFence> {

	protected volatile PhantomFence nextPhantom;
	/** The fence itself while it is held. */
	protected volatile Fence pin;
	protected final Queue<Runnable> cleaners = new ConcurrentLinkedQueue<>();

	public PhantomFence(final Fence fence, final ReferenceQueue<? super IFence> queue) {
		super(fence, queue);
	}

	/** @return true once the fence was found unreachable */
	public boolean isCollectible() {
		return refersTo(null);
	}

	/** Runs the cleaners, once each, in registration order. */
	public void collect() {
		for (Runnable cleaner; (cleaner = cleaners.poll()) != null;) {
			cleaner.run();
		}
	}
}
