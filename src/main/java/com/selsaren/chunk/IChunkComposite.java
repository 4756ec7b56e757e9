package com.selsaren.chunk;

/**
 * A chunk whose values are buffers of several values.
 */
public interface IChunkComposite extends IChunk<IArrayReader> {

	void copy(int position, IArrayReader value);
}
