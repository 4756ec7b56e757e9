package com.ixdaro.database.internal.config;

import lombok.EqualsAndHashCode;

/** A product version identified by its major number; equal versions have equal numbers. */
@EqualsAndHashCode
public class SingleDigitVersion {

  protected final int version;

  public SingleDigitVersion(int version) {
    this.version = version;
  }

  @Override
  public String toString() {
    return "version " + version;
  }
}
