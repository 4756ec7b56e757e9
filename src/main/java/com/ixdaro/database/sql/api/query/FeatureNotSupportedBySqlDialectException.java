package com.ixdaro.database.sql.api.query;

import com.ixdaro.tech.core.api.exceptions.IxdaRoException;

/** Thrown when a SQL dialect cannot express a feature. */
public class FeatureNotSupportedBySqlDialectException extends IxdaRoException {

  public FeatureNotSupportedBySqlDialectException(String message) {
    super(message);
  }
}
