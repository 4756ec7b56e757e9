package com.ixdaro.database.internal.view;

import com.ixdaro.database.internal.schema.ITransactionInformation;
import com.selsaren.multiversion.IEpoch;
import com.selsaren.store.record.IRecordBlock;
import com.selsaren.store.record.IRecordReader;

import java.util.List;

/**
 * Listener interface of a list view.
 *
 * Note: It aims to track down the changes that happened on the underlying view
 *
 */
public interface IListViewListener extends ITransactionalViewListener {

    /**
     *
     * Is reached each time a transaction is starting
     *
     * @param committedEpoch
     * 		The current epoch on which the view has been updated
     * @param transactionInformation
     *			The information of the starting transaction
     */
	@Override
	void transactionStarted(IEpoch committedEpoch, ITransactionInformation transactionInformation);

    /**
     *
     * Is reached each time a transaction is committing
     *
     * @param committedEpoch
     * 		The current epoch on which updates are being computed
     *
     */
	@Override
	void transactionCommitted(final IEpoch committedEpoch);

	/**
	 * Reached each time a transaction is rolled back
	 */
	@Override
	void transactionRolledBack();

    /**
     * Called when new records were persisted in the database.
     *
     * Note: These records are only valid for the tenure of the callback!
     *
     * @param partitionId
     *			Unique identifier of the partition in which the record was added
     *
     * @param records
     *			Added records
     *
     */
	void recordsAdded(final int partitionId, final IRecordBlock<? extends IRecordReader> records);

    /**
     * Called when records were deleted from the database.
     *
     * Note: These records are only valid for the tenure of the callback!
     *
     * @param partitionId
     *			Unique identifier of the partition where the records were found
     * @param records
     *			Deleted records
     */
	void recordsDeleted(final int partitionId, final IRecordBlock<? extends IRecordReader> records);

    /**
     *
     * Called when a partition is fully dropped.
     * Gives the records of the dropped partition.
     *
     * Note: These records are only valid for the tenure of the callback!
     *
     * @param partitionId
     * 			Unique identifier of the partition that has been dropped
     * @param dropConditionsFields
     * 			List of field indices of one or more conditions to dropped records from partition.
     * 			May be <code>null</code> (drop whole partition / perform global drop).
     * @param records
     * 			Records of the dropped partition, if any. May be <code>null</code> (provided only if needed)
     *
     */
	void partitionDropped(
			final int partitionId,
			final List<int[]> dropConditionsFields,
			final IRecordBlock<? extends IRecordReader> records);

	/**
	 * Called when new records were updated in the database
	 *
	 * Note: These records are only valid for the tenure of the callback!
	 *
	 * @param partitionId
	 * 			Unique identifier of the partition that has been updated
	 * @param oldValues
	 * 			Old values of the records
	 * @param newValues
	 * 			New values of the records
	 */
	void recordsUpdated(final int partitionId, final IRecordBlock<? extends IRecordReader> oldValues, final IRecordBlock<? extends IRecordReader> newValues);

    /**
     * Called when the store has been emptied in one single transaction.
     */
    void truncate();

    /**
     * {@inheritDoc}
     */
    @Override
    default Exception onSelfFailure(Throwable t) { return null; }
}
