package com.ixdaro.tech.core.api.query;

import com.ixdaro.tech.core.api.exceptions.IxdaRoException;

import lombok.Getter;

/** Exception about a query: its message is the given text followed by the query. */
@Getter
public class QueryException extends IxdaRoException {

  private static final long serialVersionUID = 1L;

  /** The query concerned. */
  private final transient IQuery<?> query;

  public QueryException(final IQuery<?> query, final String message, final Throwable cause) {
    super(message + " " + query, cause);
    this.query = query;
  }
}
