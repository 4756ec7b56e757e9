package com.ixdaro.database.internal.view;

import com.ixdaro.database.internal.query.IAggregateQueryResult;
import com.ixdaro.database.internal.query.IPartitionedAggregateResultAcceptor;
import com.selsaren.concurrent.cancellable.impl.CancellableCountedCompleter;

import java.util.List;

/**
 * An aggregate rows acceptor that not only accepts rows but forwards them through an
 * {@linkplain IAsyncCompositeViewListener aggregate listener}.
 *
 * Each time a result is accepted (i.e when {@link #onResult(int, IAggregateQueryResult)}
 * is triggered), it is forwarded to the aggregate listener of every stream.
 *
 */
public class ListenerForwardingAggregateResultAcceptor implements IPartitionedAggregateResultAcceptor {

	//region Fields
	/**
	 * Ids of the streams to which the accepted results must be forwarded
	 */
	private final List<StreamingViewId> streamIds;

	/**
	 * The listener to which the records must be forwarded
	 */
	private final IAsyncCompositeViewListener listener;

	/**
	 * The parent task
	 */
	private final CancellableCountedCompleter<?> parentTask;
	//endregion Fields

	//region Init
	/**
	 * Init.
	 *
	 * @param streamIds
	 * @param listener
	 * @param parentTask
	 */
	public ListenerForwardingAggregateResultAcceptor(final List<StreamingViewId> streamIds, IAsyncCompositeViewListener listener, CancellableCountedCompleter<?> parentTask) {
		this.streamIds = streamIds;
		this.listener = listener;
		this.parentTask = parentTask;
	}
	//endregion Init

	@Override
	public boolean acceptBatchResults() {
		return true;
	}

	@Override
	public void onResult(int partitionId, IAggregateQueryResult result) {
		// The same result instance goes to every stream in list order, on the calling thread. Each
		// stream receives parentTask, so any async work it starts can attach to that task.
		streamIds.forEach(streamingViewId -> listener.getAggregateListener(streamingViewId).aggregatesAddedAsync(streamingViewId, partitionId, result, parentTask));
	}

	@Override
	public void complete() {
		// Nothing to do: results are forwarded as soon as they are received
	}

	@Override
	public void completeExceptionally(Throwable ex) {
		// A failure cancels the parent task with the cause instead of letting it complete
		// normally. Results already forwarded are not recalled.
		parentTask.cancel(ex);
	}

}
