package com.selsaren.memory;

/**
 * A fence: memory released while it is held is collected only once it and every older fence are released.
 */
public interface IFence {

	void acquire();

	void release();
}
