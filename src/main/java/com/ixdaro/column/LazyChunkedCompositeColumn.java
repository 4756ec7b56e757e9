/*
 * Keeps one composite aggregation buffer per row, in chunks made by the chunk factory of the
 * user-defined aggregation, and turns a stored buffer into its final value on each read by
 * applying the aggregation's terminate function. The constructor and readExternal both rebuild the
 * transient default values and per-buffer vector settings from the aggregation's buffer types, and
 * createCursor hands both to the cursor. Writes go through getChunk and copy into the writable
 * composite chunk at the row's position. The typed reads unbox whatever read returns.
 */
package com.ixdaro.column;

import com.ixdaro.agg.IUserDefinedAggregation;
import com.ixdaro.chunks.cells.IArrayCursor;
import com.ixdaro.chunks.cells.impl.ObjectArrayCursor;
import com.selsaren.chunk.IAllocationSettings;
import com.selsaren.chunk.IArrayReader;
import com.selsaren.chunk.IChunk;
import com.selsaren.chunk.IChunkComposite;
import com.selsaren.column.ICompositeColumn;
import com.selsaren.column.ICompositeColumnCursor;
import com.selsaren.serialization.SerializableFunction;
import com.selsaren.store.Types;
import com.selsaren.store.impl.AColumnStore;
import com.selsaren.store.impl.CompositeColumnCursor;
import com.selsaren.util.impl.QfsArrays;
import com.selsaren.vector.impl.Vectors;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * Version of {@link LazyChunkedColumn} dedicated to composite columns.
 * This column maps a user defined aggregation on an internal column of composite aggregation buffers.
 * When reading a value it automatically terminate the aggregation. When writing a value it must have the same format as its internal aggregation.
 * 
 *
 * @param <K> the type of the values
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class LazyChunkedCompositeColumn<K> extends LazyChunkedColumnWithAggregation
		<K> implements ICompositeColumn {

	/** Default empty array. */
	@SuppressWarnings("rawtypes")
	protected static final IChunk<?>[] EMPTY_CHUNKS = QfsArrays.<IChunk>genericArray(IChunk.class,
			0);
	// Terminate function from the aggregation that maps a buffer reader to the final row value;
	// writeExternal and readExternal handle it explicitly.
	protected SerializableFunction<IArrayReader, ?> evaluator;
	// Transient, so readExternal rebuilds it from the aggregation's buffer types.
	protected transient IArrayReader defaultValues;
	protected transient IAllocationSettings[] vectorSettings;

	/** Required for deserialization. */
	public LazyChunkedCompositeColumn() {
		// Do nothing
	}

	public LazyChunkedCompositeColumn(final IUserDefinedAggregation aggregation,
			int chunkSize,
			final boolean isTransient,
			final IAllocationSettings allocationSettings) {
		super(aggregation,
				chunkSize,
				isTransient,
				allocationSettings);
		this.evaluator = aggregation.getTerminateFunction();
		this.allocationSettings = allocationSettings;
		this.defaultValues =
				AColumnStore.createDefaultValues(aggregation.getBufferTypes());
		createVectorSettings();
	}

	/**
	 * Create the settings used to create vector buffers for the buffers with a vector format.
	 */
	protected void createVectorSettings() {
		// Slot i of vectorSettings matches buffer i, so a buffer that is not an array type keeps a
		// null entry; for two buffers where only the second is an array type, the result is {null,
		// default settings for its content type}.
		final int[] bufferTypes = ((IUserDefinedAggregation) getAggregation()).getBufferTypes();
		this.vectorSettings = new IAllocationSettings[bufferTypes.length];
		for (int i = 0; i < bufferTypes.length; i++) {
			final int type = bufferTypes[i];
			if (Types.isArray(type)) {
				// Only mark the buffers with a vector format with a settings
				this.vectorSettings[i] =
						Vectors.getDefaultAllocationSettings(Types.getContentType(type));
			}
		}
	}

	@Override
	protected IChunk<K>[] getEmptyChunkArray() {
		// Returns the shared zero-length array, so columns do not each allocate an empty array.
		return (IChunk<K>[]) EMPTY_CHUNKS;
	}

	/* --- SERDE --- */

	@Override
	public void writeExternal(final ObjectOutput out) throws IOException {
		// The write order of super state, data type, then evaluator must match the read order in
		// readExternal.
		super.writeExternal(out);
		out.writeInt(dataType);
		out.writeObject(evaluator);
	}

	@Override
	public void readExternal(final ObjectInput in) throws IOException, ClassNotFoundException {
		super.readExternal(in);
		this.dataType = in.readInt();
		this.evaluator = (SerializableFunction) in.readObject();
		// The aggregation restored by super.readExternal is available here, so the transient
		// default values and vector settings can be rebuilt from it.
		final IUserDefinedAggregation aggregation = (IUserDefinedAggregation) getAggregation();
		defaultValues =
				AColumnStore.createDefaultValues(aggregation.getBufferTypes());
		createVectorSettings();
	}

	@Override
	public K read(int row) {
		final int chunkId = chunkId(row);
		// The mask gives the row's offset within its chunk; with a chunkMask of 255, row 300 maps
		// to position 44.
		final IArrayReader reader = (IArrayReader) getReadableChunk(chunkId).read(row & chunkMask);
		// A row with no stored buffer reads as null and the terminate function is not called.
		if (reader == null) {
			return null;
		}
		final K r = (K) evaluator.apply(reader);
		assert r != reader : "The final result of an UDAF cannot be the aggregation buffer";
		return r;
	}

	@Override
	public int readInt(int row) {
		// Unboxing a null result throws NullPointerException, and a terminate function that
		// returns another type throws ClassCastException.
		return (Integer) read(row);
	}

	@Override
	public long readLong(int row) {
		return (Long) read(row);
	}

	@Override
	public float readFloat(int row) {
		return (Float) read(row);
	}

	@Override
	public double readDouble(int row) {
		return (Double) read(row);
	}

	@Override
	public boolean readBoolean(int row) {
		return (Boolean) read(row);
	}

	@Override
	public boolean isNull(int row) {
		// Runs the full terminate function just to test for null.
		return read(row) == null;
	}

	@Override
	public ICompositeColumnCursor createCursor() {
		return new CompositeColumnCursor(this,
				isTransient,
				vectorSettings,
				chunkMask,
				defaultValues);
	}

	@Override
	public IChunkComposite getChunk(int row) {
		final int chunkId = chunkId(row);
		// The cast requires the aggregation's chunk factory to produce composite chunks.
		return (IChunkComposite) getWritableChunk(chunkId);
	}

	@Override
	public void copy(int row, IArrayReader value) {
		final IChunkComposite chunk = getChunk(row);
		chunk.copy(row & this.chunkMask, value);
	}

	@Override
	public IArrayCursor createArrayCursor() {
		// Values are terminated objects, so no primitive cursor applies.
		return new ObjectArrayCursor(this);
	}
}
