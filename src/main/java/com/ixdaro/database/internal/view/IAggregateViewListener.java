package com.ixdaro.database.internal.view;

import com.ixdaro.database.internal.query.IAggregateQueryResult;
import com.ixdaro.database.internal.schema.ITransactionInformation;
import com.ixdaro.tech.core.api.filtering.ICondition;
import com.selsaren.multiversion.IEpoch;

/**
 * Listener interface of an aggregate view.
 *
 * Note: It aims to track down the changes that happened on the underlying view
 *
 */
public interface IAggregateViewListener extends ITransactionalViewListener {

	/**
	 * Transaction callbacks are no-ops by default, so an aggregate listener only has to implement
	 * the aggregate callbacks it uses.
	 */
	@Override
	default void transactionStarted(IEpoch epoch, ITransactionInformation transactionInformation) {}

	@Override
	default void transactionCommitted(IEpoch epoch) {}

	@Override
	default void transactionRolledBack() {}

	/**
	 *
	 * @param streamingViewId
	 * 			The id of the changing view
	 *
	 * @param partitionId
	 *			Id of the partition containing the results
	 *
	 * @param result
	 *			The result of the query performed
	 *
	 */
	default void aggregatesAdded(final StreamingViewId streamingViewId, final int partitionId, final IAggregateQueryResult result) {}

	/**
	 *
	 * @param streamingViewId
	 * 			The id of the changing view
	 *
	 * @param partitionId
	 *			Id of the partition on which removals happen
	 *
	 * @param condition
	 *			The condition used to select records that will be removed in the database
	 *
	 */
	default void removeWhere(final StreamingViewId streamingViewId, final int partitionId, final ICondition condition) {
	}

	/**
	 * Returns true if the listener supports the conditional removal aka removeWhere()
	 *
	 * <p>
	 *
	 * a.k.a. does this listener override {@link #removeWhere(StreamingViewId, int, ICondition)} ?
	 */
	default boolean supportConditionalRemoveWhere() {
		// Defaults to false. The javadoc ties this flag to removeWhere, so an implementation that
		// overrides removeWhere should also return true here.
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	default Exception onSelfFailure(Throwable t) { return null; }
}
