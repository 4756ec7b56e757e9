package com.selsaren.memory.impl;

import com.selsaren.memory.IFence;

import java.lang.ref.ReferenceQueue;

/**
 * A fence counting its holders. While held, its phantom pins it, so it cannot be collected.
 */
public class Fence implements IFence {

	protected final PhantomFence ref;
	protected int holders;

	public Fence(final ReferenceQueue<IFence> queue) {
		this.ref = new PhantomFence(this, queue);
	}

	@Override
	public synchronized void acquire() {
		if (holders++ == 0) {
			ref.pin = this;
		}
	}

	@Override
	public synchronized void release() {
		if (--holders == 0) {
			ref.pin = null;
		}
	}

	/** Links the next fence after this one, for the collector to walk. */
	public void setNext(final Fence next) {
		ref.nextPhantom = next.ref;
	}

	/** Registers a cleaner, run when this fence is collected. */
	public void register(final Runnable cleaner) {
		ref.cleaners.add(cleaner);
	}
}
