package com.ixdaro.tech.core.internal.log;

import java.util.logging.Logger;

/** Gives the loggers of the project. */
public final class MessagesComposer {

  private MessagesComposer() {}

  /**
   * @param clazz the class that logs
   * @return the logger named after the class
   */
  public static Logger getLogger(final Class<?> clazz) {
    return Logger.getLogger(clazz.getName());
  }
}
