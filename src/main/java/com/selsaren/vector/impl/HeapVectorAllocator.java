/*
 * Creates vectors backed by heap arrays, with the primitive array type chosen from the content
 * type of the settings' component type. Reallocation and copying are handed to the vector itself.
 * Allocation fails once release has been called, but release only sets a flag, so reallocate and
 * copy keep working afterwards.
 */
package com.selsaren.vector.impl;

import com.selsaren.chunk.IAllocationSettings;
import com.selsaren.store.Types;
import com.selsaren.vector.IVector;
import com.selsaren.vector.IVectorAllocator;
import com.selsaren.vector.array.impl.AArrayVector;
import com.selsaren.vector.array.impl.ArrayDoubleVector;
import com.selsaren.vector.array.impl.ArrayFloatVector;
import com.selsaren.vector.array.impl.ArrayIntegerVector;
import com.selsaren.vector.array.impl.ArrayLongVector;
import com.selsaren.vector.array.impl.ArrayObjectVector;

/**
 * Allocator of vectors over heap arrays, of the component type of its settings.
 */
public class HeapVectorAllocator implements IVectorAllocator {

	protected final IAllocationSettings allocationSettings;
	/**
	 * Volatile so that a release on one thread is seen by allocations on other threads.
	 */
	protected volatile boolean released;

	public HeapVectorAllocator(final IAllocationSettings allocationSettings) {
		this.allocationSettings = allocationSettings;
	}

	@Override
	public IVector allocateNewVector(final int numElements) {
		if (released) {
			throw new IllegalStateException("This vector allocator was released");
		}
		// INT, LONG, FLOAT and DOUBLE get primitive arrays, and every other content type gets an
		// Object array. The new arrays are zero-filled or null-filled, and a negative numElements
		// throws NegativeArraySizeException.
		switch (Types.getContentType(allocationSettings.getComponentType())) {
		case Types.INT:
			return new ArrayIntegerVector(new int[numElements]);
		case Types.LONG:
			return new ArrayLongVector(new long[numElements]);
		case Types.FLOAT:
			return new ArrayFloatVector(new float[numElements]);
		case Types.DOUBLE:
			return new ArrayDoubleVector(new double[numElements]);
		default:
			return new ArrayObjectVector(new Object[numElements]);
		}
	}

	/**
	 * The cast requires an AArrayVector, such as one built by this allocator; any other IVector
	 * throws ClassCastException here and in copy.
	 */
	@Override
	public void reallocateVector(final IVector vector) {
		((AArrayVector) vector).reallocate();
	}

	@Override
	public IVector copy(final IVector vector) {
		return ((AArrayVector) vector).copy();
	}

	@Override
	public IAllocationSettings getAllocationSettings() {
		return allocationSettings;
	}

	@Override
	public void release() {
		released = true;
	}
}
