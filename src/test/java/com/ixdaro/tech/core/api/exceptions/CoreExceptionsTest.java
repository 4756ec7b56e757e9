/*
 * Checks exception messages: a configuration exception appends "Recommended action:" and the
 * action, and a query cancellation exception ends with the query's toString. It also checks that
 * the REST controller annotation can be read at run time with its namespace and version.
 */
package com.ixdaro.tech.core.api.exceptions;

import static org.junit.jupiter.api.Assertions.*;

import com.ixdaro.tech.core.api.annotations.VallarelRestController;
import com.ixdaro.tech.core.api.query.IQuery;
import org.junit.jupiter.api.Test;

class CoreExceptionsTest {

  @VallarelRestController(namespace = "ns", version = "v1")
  static final class Endpoint {}

  @Test
  void messagesCarryTheirParts() {
    assertEquals("Port missing. Recommended action: Set the port.",
        new ConfigurationException("Port missing.", "Set the port.").getMessage());
    // toString is overridden so that the expected message can name the query with a fixed text.
    final IQuery<?> query = new IQuery<>() {
      @Override
      public String toString() {
        return "Q";
      }
    };
    assertEquals("The following query has been canceled before it completed its execution: Q",
        new QueryCancellationException(query).getMessage());

    // Reading the annotation through reflection works only if the annotation is retained at run
    // time.
    final VallarelRestController rest = Endpoint.class.getAnnotation(VallarelRestController.class);
    assertEquals("ns", rest.namespace());
    assertEquals("v1", rest.version());
  }
}
