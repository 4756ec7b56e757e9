package com.ixdaro.database.sql.api.query;

import com.ixdaro.tech.core.api.exceptions.IxdaRoException;

/** Thrown when a SQL dialect has no type for a kind of value. */
public class TypeNotSupportedBySqlDialectException extends IxdaRoException {

  public TypeNotSupportedBySqlDialectException(String message) {
    super(message);
  }
}
