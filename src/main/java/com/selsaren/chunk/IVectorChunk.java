package com.selsaren.chunk;

import com.selsaren.vector.IVector;

/**
 * A chunk of vectors.
 */
public interface IVectorChunk extends ICanCollectVectors<IVector> {
}
