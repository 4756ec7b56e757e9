package com.selsaren.memory;

/**
 * Runs cleaners once every fence acquired before their registration is released.
 */
public interface IActiveCollector {

	/** Registers a cleaner, run once the fences held now are released. */
	void register(Runnable cleaner);

	/** @return the acquired fence, to give back to {@link #releaseFence(Object)} */
	Object acquireFence();

	void releaseFence(Object fence);

	void start();

	void stop();
}
