package com.selsaren.chunk.impl;

import com.selsaren.chunk.IAllocationSettings;
import com.selsaren.store.ExtendedContentType;
import com.selsaren.store.Types;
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
		return create(blockSize, Vectors.getComponentTypeFromContentType(contentCode(contentType.resolveArrayInnerType())));
	}

	private static int contentCode(final ExtendedContentType scalar) {
		switch (scalar) {
		case BOOLEAN:
			return Types.getContentType(Types.TYPE_BOOLEAN);
		case INTEGER:
			return Types.getContentType(Types.TYPE_INT);
		case LONG:
			return Types.getContentType(Types.TYPE_LONG);
		case FLOAT:
			return Types.getContentType(Types.TYPE_FLOAT);
		case DOUBLE:
			return Types.getContentType(Types.TYPE_DOUBLE);
		case STRING:
			return Types.getContentType(Types.TYPE_STRING);
		default:
			return Types.getContentType(Types.TYPE_OBJECT);
		}
	}

	/** @return null: these vectors stay in memory */
	@Override
	public String getSwapDirectory() {
		return null;
	}
}
