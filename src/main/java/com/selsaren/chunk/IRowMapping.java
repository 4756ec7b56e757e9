package com.selsaren.chunk;

/**
 * Maps a row position onto another one.
 */
public interface IRowMapping {

	int get(int position);

	/** @return the action releasing this mapping, for the active collector */
	Runnable destroy();
}
