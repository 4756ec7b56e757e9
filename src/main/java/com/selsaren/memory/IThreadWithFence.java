package com.selsaren.memory;

/**
 * A thread remembering the fence it holds.
 */
public interface IThreadWithFence {

	/** @return the fence held by the thread, null if none */
	Object getLocalFence();

	void setLocalFence(Object fence);
}
