package com.ixdaro.database.internal.view;

import com.ixdaro.database.internal.schema.ITransactionInformation;
import com.selsaren.multiversion.IEpoch;

/** Listener of the transactions of a view. */
public interface ITransactionalViewListener {

	void transactionStarted(IEpoch epoch, ITransactionInformation transactionInformation);

	void transactionCommitted(IEpoch epoch);

	void transactionRolledBack();

	/** Called when the listener itself failed; returns the exception to raise, if any. */
	Exception onSelfFailure(Throwable t);
}
