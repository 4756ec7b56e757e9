package com.ixdaro.tech.core.api.exceptions;

import com.ixdaro.tech.core.api.query.IQuery;
import com.ixdaro.tech.core.api.query.QueryException;

/**
 * This exception is thrown when an ongoing query is interrupted
 *
 */
public final class QueryCancellationException extends QueryException {

	private static final long serialVersionUID = 794614622240928845L;

	/**
	 * Constructors
	 *
	 * @param query the query
	 */
	public QueryCancellationException(final IQuery<?> query) {
		// Records no cause. Use the two-argument form when the cancellation came from another
		// exception.
		this(query, null);
	}

	/**
	 * Constructors
	 *
	 * @param query the query
	 * @param t     the error cause
	 */
	public QueryCancellationException(IQuery<?> query, Throwable t) {
		// Every cancellation shares this fixed message prefix.
		super(query,"The following query has been canceled before it completed its execution:", t);
	}

}
