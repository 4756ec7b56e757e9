package com.selsaren.fwk.recycling.impl;

import com.quartetfs.fwk.types.IFactory;
import com.selsaren.fwk.recycling.IResourcePool;

import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Pool keeping up to a target number of idle objects; the objects it does not keep are discarded.
 *
 * @param <T> type of the objects
 */
public abstract class AResourcePool<T> implements IResourcePool<T> {

	protected final int targetSize;
	protected final IFactory<T> factory;
	protected final ConcurrentLinkedDeque<T> idle = new ConcurrentLinkedDeque<>();
	protected final AtomicInteger idleCount = new AtomicInteger();

	protected AResourcePool(final int targetSize, final IFactory<T> factory) {
		this.targetSize = targetSize;
		this.factory = factory;
	}

	@Override
	public T acquire() {
		final T resource = idle.pollFirst();
		if (resource == null) {
			return factory.create();
		}
		idleCount.decrementAndGet();
		return resource;
	}

	@Override
	public void release(final T resource) {
		if (idleCount.incrementAndGet() <= targetSize) {
			idle.addFirst(resource);
		} else {
			idleCount.decrementAndGet();
			discard(resource);
		}
	}

	/** Disposes of an object the pool does not keep. */
	public abstract void discard(T resource);
}
