/*
 * Stores one vector per position. A write passes each non-null vector through copy on the vector
 * allocator that the chunk allocator returns for this chunk's settings, and a null stays null and
 * is the null state. writeValue routes to write, so the boxed path copies too. collectVectors
 * nulls positions whose rows the predicate rejects and can translate rows through a mapping.
 */
package com.selsaren.chunk.impl;

import com.selsaren.chunk.IAllocationSettings;
import com.selsaren.chunk.IChunkAllocator;
import com.selsaren.chunk.IRowMapping;
import com.selsaren.chunk.IVectorChunk;
import com.selsaren.store.Types;
import com.selsaren.vector.IVector;
import com.selsaren.vector.IVectorAllocator;

import java.util.Arrays;
import java.util.function.IntPredicate;

/**
 * Chunk of vectors, each written as a copy made by the vector allocator of the settings.
 */
public class ChunkVector extends AChunk<IVector> implements IVectorChunk {

	protected final IVector[] values;
	protected final IAllocationSettings allocationSettings;
	protected final IChunkAllocator allocator;

	public ChunkVector(final int chunkSize, final IAllocationSettings allocationSettings,
			final IChunkAllocator allocator) {
		// The binding type is the content type of the component type with the array flag set, then
		// passed through Types.setNullable, while null entries in the array mark nulls.
		super(chunkSize,
				Types.setNullable(Types.getContentType(allocationSettings.getComponentType()) | Types.TYPE_ARRAY_FLAG), false);
		this.values = new IVector[chunkSize];
		this.allocationSettings = allocationSettings;
		this.allocator = allocator;
	}

	@Override
	public boolean isNull(final int position) {
		return values[position] == null;
	}

	@Override
	protected IVector readValue(final int position) {
		return values[position];
	}

	@Override
	public void write(final int position, final Object value) {
		values[position] = value == null ? null : vectorAllocator().copy((IVector) value);
	}

	@Override
	protected void writeValue(final int position, final Object value) {
		write(position, value);
	}

	protected IVectorAllocator vectorAllocator() {
		// The allocator is looked up from the chunk allocator on each call rather than kept in a
		// field.
		return allocator.getVectorAllocator(allocationSettings);
	}

	@Override
	public boolean isPrimitive() {
		return false;
	}

	@Override
	public void reset() {
		Arrays.fill(values, null);
	}

	@Override
	public boolean canCollectVectors() {
		return true;
	}

	/** Drops the vectors of the rows below {@code maxRowId} that the predicate does not keep. */
	@Override
	public void collectVectors(final IntPredicate notPredicate, final IRowMapping rowMapping, final int maxRowId) {
		// Only rows 0 to maxRowId - 1 are scanned, so a maxRowId of 0 clears nothing.
		for (int r = 0; r < maxRowId; ++r) {
			if (!notPredicate.test(r)) {
				// With a null mapping, row r clears position r; with a mapping that sends 3 to 10,
				// a rejected row 3 nulls position 10.
				values[rowMapping == null ? r : rowMapping.get(r)] = null;
			}
		}
	}
}
