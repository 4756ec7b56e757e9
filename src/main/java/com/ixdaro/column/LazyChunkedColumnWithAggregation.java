package com.ixdaro.column;

import com.ixdaro.column.impl.LazyChunkedColumn;
import com.selsaren.agg.IGenericAggregation;
import com.selsaren.chunk.IAllocationSettings;
import com.selsaren.store.IChunkFactory;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * Version of {@link LazyChunkedColumn} backed by an aggregation.
 * This column retrieves its chunk factory from its aggregation.
 * 
 */
public class LazyChunkedColumnWithAggregation<K> extends LazyChunkedColumn<K> {

	/**
	 * The aggregation used to create the chunk factory
	 */
	private transient IGenericAggregation aggregation;

	/** Required for deserialization. */
	public LazyChunkedColumnWithAggregation() {
		// Do nothing
	}

	public LazyChunkedColumnWithAggregation(final IGenericAggregation aggregation,
			int chunkSize,
			final boolean isTransient,
			final IAllocationSettings allocationSettings) {
		// The data type is read from the aggregation before any field is set, so a null
		// aggregation fails here.
		super(aggregation.getAggregatedDataType(),
				chunkSize,
				isTransient,
				allocationSettings);
		this.aggregation = aggregation;
	}

	@Override
	protected IChunkFactory<K> getOrCreateChunkFactory() {
		// Built on first use. The field is transient, so after deserialization it is rebuilt from
		// the aggregation restored in readExternal.
		if (chunkFactory == null) {
			chunkFactory = aggregation.createChunkFactory(isTransient, allocationSettings);
		}
		return chunkFactory;
	}

	public IGenericAggregation getAggregation() {
		return aggregation;
	}

	/* --- SERDE --- */

	@Override
	public void writeExternal(final ObjectOutput out) throws IOException {
		super.writeExternal(out);
		// The aggregation is transient, so it is written by hand after the parent state.
		// readExternal must read it back in the same order.
		out.writeObject(aggregation);
	}

	@Override
	public void readExternal(final ObjectInput in) throws IOException, ClassNotFoundException {
		super.readExternal(in);
		this.aggregation = (IGenericAggregation) in.readObject();
	}
}
