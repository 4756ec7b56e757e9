package com.ixdaro.tech.core.api.query;

import com.ixdaro.tech.core.api.exceptions.IxdaRoException;

/** Exception about a query: its message is the given text followed by the query. */
public class QueryException extends IxdaRoException {

  private static final long serialVersionUID = 1L;

  public QueryException(final IQuery<?> query, final String message, final Throwable cause) {
    super(message + " " + query, cause);
  }
}
