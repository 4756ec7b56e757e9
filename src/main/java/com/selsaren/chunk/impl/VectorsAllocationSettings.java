package com.selsaren.chunk.impl;

import com.selsaren.chunk.IAllocationSettings;
import com.selsaren.store.ExtendedContentType;
import com.selsaren.vector.impl.Vectors;

import lombok.Value;

/**
 * Settings of in-memory vectors: a block size and a component type.
 */
@Value
public class VectorsAllocationSettings implements IAllocationSettings {

	int blockSize;
	int componentType;

	public static IAllocationSettings create(final int blockSize, final int componentType) {
		return new VectorsAllocationSettings(blockSize, componentType);
	}

	/** @param contentType an array content, whose elements give the component type */
	public static IAllocationSettings create(final int blockSize, final ExtendedContentType contentType) {
		return create(blockSize, Vectors.getComponentTypeFromContentType(contentType.getContentCode()));
	}

	/** @return null: these vectors stay in memory */
	@Override
	public String getSwapDirectory() {
		return null;
	}
}
