package com.ixdaro.database.internal.view;

import com.ixdaro.database.api.query.IPartitionedResultAcceptor;
import com.selsaren.concurrent.cancellable.impl.CancellableCountedCompleterWithChildren;
import com.selsaren.concurrent.impl.CompleterChain;
import com.selsaren.concurrent.impl.ICompleterChain;
import com.selsaren.store.impl.ChunkSetRecordBlock;
import com.selsaren.store.query.ICursor;
import com.selsaren.store.record.IRecordAcceptor;
import com.selsaren.store.record.IRecordReader;
import com.selsaren.store.record.IWritableRecordBlock;
import com.selsaren.store.record.impl.Records;

import java.util.List;
import java.util.concurrent.CountedCompleter;

/**
 * A result set acceptor that not only accepts rows but forwards them through a
 * {@linkplain IAsyncCompositeViewListener list listener}.
 * <p>
 * The reading of the result continues asynchronously through an {@link ICompleterChain}.
 * The {@link #complete()} implementation does not wait for that chain.
 * <p>
 * Each time a result is accepted (i.e when {@link #onResult(int, ICursor)}
 * is triggered), the method checks if there is something to read.
 * If not, it simply ignores the result.
 * If so, the above mentioned chained-completers are created.
 *
 */
public class ListenerForwardingListResultAcceptor implements IPartitionedResultAcceptor {

	//region Fields
	/**
	 * Ids of the streams to which the accepted records must be forwarded
	 */
	private final List<StreamingViewId> streamIds;

	/**
	 * The listener to which the records must be forwarded
	 */
	private final IAsyncCompositeViewListener listener;

	/**
	 * The parent task
	 */
	private final CancellableCountedCompleterWithChildren<?> parentTask;

	/**
	 * Size of the record block to use when forwarding query results through the
	 * {@link #listener}.
	 */
	private final int chunkSize;
	//endregion Fields

	//region Init
	/**
	 * Init.
	 *
	 * @param streamIds
	 * @param listener
	 * @param chunkSize
	 * @param parentTask
	 */
	public ListenerForwardingListResultAcceptor(
			final List<StreamingViewId> streamIds,
			final IAsyncCompositeViewListener listener,
			final int chunkSize,
			final CancellableCountedCompleterWithChildren<?> parentTask) {
		this.streamIds = streamIds;
		this.listener = listener;
		this.chunkSize = chunkSize;
		this.parentTask = parentTask;
	}
	//endregion Init

	@Override
	public boolean acceptBatchResults() {
		return true;
	}

	@Override
	public void onResult(int partitionId, final ICursor result) {
		// An empty cursor creates no chain and adds no pending count, so the parent task never
		// waits on it.
		if (hasSomethingToRead(result)) {
			// Create an asynchronous chain to read and forward all the records
			final CountedCompleter<?> chain = CompleterChain.from(parentTask).doWhile(new ICompleterChain.ICompleterWhileLoop() {
				// Kept across iterations so one block can be reused for as long as it stays
				// writable.
				private IWritableRecordBlock<IRecordReader> recordsBuffer;

				@Override
				public boolean runIteration(CancellableCountedCompleterWithChildren<?> completer) {
					final IWritableRecordBlock<IRecordReader> buffer = reuseOrCreateRecordBuffer(result, recordsBuffer);
					this.recordsBuffer = buffer;
					// Returns true after any non-empty batch, even a partial one. The loop only
					// ends on an iteration that reads zero rows.
					if (transfer(result, buffer) > 0) {
						// If there are some records, call the list listener with the buffer
						streamIds.forEach(streamId -> {
							// Every stream receives the same buffer. It is cleared and rewritten
							// on the next iteration unless it has become immutable, so listeners
							// must not keep it past the callback.
							listener.getListListener(streamId).recordsAddedAsync(streamId, partitionId, buffer, completer);
						});

						return true;
					} else {
						return false;
					}
				}
			}).buildChain();

			// Keep the parent task alive until the chain is completed
			parentTask.addToPendingCount(1);
			// The pending count is raised before compute is called, so the parent stays incomplete
			// however quickly the chain finishes.
			chain.compute();
		}
	}

	@Override
	public void complete() {
		// Nothing to do
	}

	@Override
	public void completeExceptionally(Throwable ex) {
		// Cancels the parent task; chains already started are not stopped here.
		parentTask.cancel(ex);
	}

	/**
	 * Check if there is something to read.
	 *
	 * @param cursor The cursor to check.
	 * @return <code>true</code> iff there is something to read.
	 */
	private static boolean hasSomethingToRead(final ICursor cursor) {
		return cursor.hasNext();
	}

	/**
	 * Reuse or create a record buffer.
	 * Creates a record buffer if there is not one, or if the current one is not writtable anymore.
	 *
	 * @param cursor cursor to read records from.
	 * @param recordsBuffer The previous records buffer, if there is one.
	 * @return The records buffer to use.
	 */
	private IWritableRecordBlock<IRecordReader> reuseOrCreateRecordBuffer(final ICursor cursor, final IWritableRecordBlock<IRecordReader> recordsBuffer) {
		// An immutable buffer is left untouched and replaced by a new one built with chunkSize, so
		// a block handed out earlier keeps its contents.
		if (recordsBuffer != null && !recordsBuffer.isImmutable()) {
			recordsBuffer.clear();
			return recordsBuffer;
		} else {
			return new ChunkSetRecordBlock(cursor.getRecordFormat(), this.chunkSize);
		}
	}

	/**
	 * Transfer results from the cursor to the buffer.
	 *
	 * @param cursor The cursor to read records from.
	 * @param buffer The record buffer to store records to.
	 * @return The count of records copied from the cursor to the buffer.
	 */
	private static int transfer(final ICursor cursor, final IWritableRecordBlock<? extends IRecordReader> buffer) {
		int readRecordsNumber = 0;

		if (hasSomethingToRead(cursor)) {
			readRecordsNumber = doTransfer(cursor, buffer);
		}

		return readRecordsNumber;
	}

	/**
	 * Transfer records from the {@code cursor} to the {@code buffer}.
	 *
	 * @param cursor Input cursor.
	 * @param buffer Buffer to write to.
	 * @return The number of transferred records.
	 */
	private static int doTransfer(final ICursor cursor, final IWritableRecordBlock<? extends IRecordReader> buffer) {
		final WritableRecordBlockRowWriter rowWriter = createRowWriter(buffer);

		// Capacity caps the rows per batch. For example, with a capacity of 1000 and 2500 rows,
		// iterations forward 1000, 1000 and 500, then a fourth reads 0 and stops.
		final int end = buffer.getCapacity();
		int row = 0;
		// The capacity test comes before cursor.next(), so no row is consumed from the cursor once
		// the buffer is full.
		while (row < end && cursor.next()) {
			// The write callbacks use the current row, so the writer must point at it before the
			// record is transferred.
			rowWriter.moveToRow(row);

			Records.transfer(cursor.getRecord(), rowWriter);
			row++;
		}
		return row;
	}

	/**
	 * A record acceptor that transfers all the received records to a user input {@link IWritableRecordBlock}.
	 */
	private static class WritableRecordBlockRowWriter implements IRecordAcceptor {

		//region Fields
		/**
		 * The record block to write into.
		 */
		private final IWritableRecordBlock<? extends IRecordReader> block;

		/**
		 * The row to write into.
		 */
		private int row = 0;
		//endregion Fields

		/**
		 * Move to the given row.
		 * 
		 * @param row The row to move to.
		 */
		public void moveToRow(final int row) {
			this.row = row;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void transferStarted(int recordLength) {
			// Rejects a record whose field count differs from the block's format, before any field
			// is written.
			final int expectedSize = block.getRecordFormat().getFieldCount();
			if (recordLength != expectedSize) {
				throw new IllegalStateException(String.format(
						"Transferring a record with incompatible size: %d (actual) != %d (expected)",
						recordLength,
						expectedSize));
			}
		}

		@Override
		public void transferComplete() {
			// Reports the row once all its fields have been written.
			block.writeComplete(this.row);
		}

		@Override
		public void write(int position, Object value) {
			block.write(this.row, position, value);
		}

		@Override
		public void writeBoolean(int position, boolean value) {
			block.writeBoolean(this.row, position, value);
		}

		@Override
		public void writeInt(int position, int value) {
			block.writeInt(this.row, position, value);
		}

		@Override
		public void writeLong(int position, long value) {
			block.writeLong(this.row, position, value);
		}

		@Override
		public void writeFloat(int position, float value) {
			block.writeFloat(this.row, position, value);
		}

		@Override
		public void writeDouble(int position, double value) {
			block.writeDouble(this.row, position, value);
		}

		/**
		 * Init.
		 *
		 * @param block The record block to write into
		 */
		public WritableRecordBlockRowWriter(IWritableRecordBlock<? extends IRecordReader> block) {
			super();
			this.block = block;
		}

		/**
		 * Gets the row.
		 *
		 * @return the row
		 */
		public int getRow() {
			return row;
		}

	}

	/**
	 * Create a row writer for the specified block.
	 *
	 * @param userBlock Block to write into.
	 * @return The row writer.
	 */
	private static WritableRecordBlockRowWriter createRowWriter(final IWritableRecordBlock<? extends IRecordReader> userBlock) {
		return new WritableRecordBlockRowWriter(userBlock);
	}

}
