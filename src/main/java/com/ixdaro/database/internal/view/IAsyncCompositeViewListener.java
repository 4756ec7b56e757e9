package com.ixdaro.database.internal.view;

import com.ixdaro.database.internal.query.IAggregateQueryResult;
import com.ixdaro.tech.core.api.filtering.ICondition;
import com.selsaren.store.record.IRecordBlock;
import com.selsaren.store.record.IRecordReader;

import java.util.List;
import java.util.concurrent.CountedCompleter;

/**
 * Listener callback interface for changes in views, notified asynchronously.
 *
 */
public interface IAsyncCompositeViewListener extends ITransactionalViewListener {
	/**
	 * Async listener for records changes within a view
	 */
	public interface IAsyncListViewListener {

		/**
		 * Note: The records contained in the record block are only valid for the tenure of the callback.
		 *
		 * @param streamingViewId the passed streaming view ID.
		 * This argument can be used to distinguish the source of the event.
		 * @param partitionId Identifier of the partition where the added records were persisted.
		 * @param records Added records.
		 * @param parent Parent task.
		 */
		default void recordsAddedAsync(final StreamingViewId streamingViewId, final int partitionId, final IRecordBlock<? extends IRecordReader> records, final CountedCompleter<?> parent) {}

		/**
		 * @param streamingViewId the passed streaming view ID.
		 * This argument can be used to distinguish the source of the event.
		 * @param partitionId Identifier of the partition where the removed records were persisted.
		 * @param records Removed records.
		 * @param parent Parent task.
		 */
		default void recordsDeletedAsync(final StreamingViewId streamingViewId, final int partitionId, final IRecordBlock<? extends IRecordReader> records, final CountedCompleter<?> parent) {}

		/**
		 * @param streamingViewId the passed streaming view ID.
		 * This argument can be used to distinguish the source of the event.
		 * @param partitionId Identifier of the partition where records were drop.
		 * @param dropConditionsFields List of field indices of one or more conditions to drop records from partition.
		 * May be <code>null</code> (drop whole partition/perform global drop).
		 * @param records Deleted records.
		 * @param parent Parent task.
		 */
		default void partitionDroppedAsync(
				final StreamingViewId streamingViewId,
				final int partitionId,
				final List<int[]> dropConditionsFields,
				final IRecordBlock<? extends IRecordReader> records,
				final CountedCompleter<?> parent) {}

		/**
		 * Note: The records contained in the record blocks are only valid for the tenure of the callback.
		 *
		 * @param streamingViewId the passed streaming view ID.
		 * This argument can be used to distinguish the source of the event.
		 * @param partitionId Identifier of the partition where the updated records of interest were persisted.
		 * @param oldValues Old values.
		 * @param newValues New values. This block has the same number of lines as oldValues.
		 * @param parent Parent task.
		 */
		default void recordsUpdatedAsync(
				final StreamingViewId streamingViewId,
				final int partitionId,
				final IRecordBlock<? extends IRecordReader> oldValues,
				final IRecordBlock<? extends IRecordReader> newValues,
				final CountedCompleter<?> parent) {
		}

		/**
		 * Invoked to delete records matching a condition
		 *
		 * @param streamingViewId the passed streaming view ID.
		 * This argument can be used to distinguish the source of the event.
		 * @param partitionId
		 *			Id of the partition on which removals happen
		 *
		 * @param condition
		 *			The condition used to select records that will be removed in the database
		 * @param parent Parent task.
		 */
		default void removeWhereAsync(
				final StreamingViewId streamingViewId,
				final int partitionId,
				final ICondition condition,
				final CountedCompleter<?> parent) {}
	}

	/**
	 * Async listener for aggregate changes within a view
	 */
	public interface IAsyncAggregateViewListener {

		/**
		 * Called when new results are computed out of an aggregation query.
		 *
		 * Note: These results are only valid for the tenure of the callback.
		 *
		 * @param streamingViewId the passed streaming view ID.
		 * This argument can be used to distinguish the source of the event.
		 * @param partitionId identifier of the partition for which the aggregates should be computed
		 * @param result aggregate query result
		 * @param parent Parent task.
		 */
		default void aggregatesAddedAsync(
				final StreamingViewId streamingViewId,
				final int partitionId,
				final IAggregateQueryResult result,
				final CountedCompleter<?> parent) {}

		/**
		 * Called when conditional removals happen with a view having captured the changes
		 *
		 * @param streamingViewId the passed streaming view ID.
		 * This argument can be used to distinguish the source of the event.
		 * @param partitionId identifier of the partition for which the aggregates should be computed
		 * @param condition removal condition from which the view is able to rebuild the removals effect
		 * @param parent Parent task.
		 */
		default void removeWhereAsync(final StreamingViewId streamingViewId, final int partitionId, final ICondition condition, final CountedCompleter<?> parent) {}
	}

	/**
	 * Returns the associated list listeners, or returns <code>null</code> if not implemented.
	 *
	 * @return The list listener or <code>null</code> if none.
	 * @param streamingViewId the passed streaming view ID.
	 */
	IAsyncListViewListener getListListener(StreamingViewId streamingViewId);

	/**
	 * Returns the associated aggregate listeners, or returns <code>null</code> if not implemented.
	 *
	 * @return The aggregate listener or <code>null</code> if none.
	 * @param streamingViewId the passed streaming view ID.
	 */
	IAsyncAggregateViewListener getAggregateListener(StreamingViewId streamingViewId);

	/**
	 * Resets the listener.
	 */
	default void reset() {
		// Nothing to do by default
	}

	/**
	 *
	 * @param streamingViewId the passed streaming view ID.
	 * @return true if the view associated to the streamingViewId supports conditional removal syntaxes like removeWhere or dropWhere
	 */
	boolean supportsConditionalRemoveWhere(StreamingViewId streamingViewId);

}
