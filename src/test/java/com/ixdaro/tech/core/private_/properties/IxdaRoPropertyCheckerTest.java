/*
 * Checks which legacy property keys IxdaRoPropertyChecker warns about, and which values it carries
 * over to current properties. A handler added to the checker's logger collects each logged message
 * while checkAll runs against a fixed map of key to value.
 */
package com.ixdaro.tech.core.private_.properties;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixdaro.tech.core.api.properties.IxdaRoProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;

class IxdaRoPropertyCheckerTest {

  private static final Logger LOGGER = Logger.getLogger(IxdaRoPropertyChecker.class.getName());

  /**
   * Runs checkAll with a lookup by property key into set, asserts that the returned map equals
   * expected, and returns the messages logged meanwhile.
   */
  private static List<String> checkLogging(Map<String, String> set, Map<IxdaRoProperty, Object> expected) {
    final List<String> warnings = new ArrayList<>();
    final Handler handler = new Handler() {
      @Override
      public void publish(LogRecord record) {
        warnings.add(record.getMessage());
      }

      @Override
      public void flush() {}

      @Override
      public void close() {}
    };
    LOGGER.addHandler(handler);
    try {
      assertEquals(expected, IxdaRoPropertyChecker.checkAll(p -> set.get(p.getKey())));
    } finally {
      // Removed in finally so that a failed assertion does not leave the handler on the shared
      // logger, collecting messages for later tests.
      LOGGER.removeHandler(handler);
    }
    return warnings;
  }

  @Test
  void renamedValuesAreKeptAndEveryLegacyKeyIsWarnedAbout() {
    // The renamed key's value 16 is reported under POOL_SIZE_PROPERTY; the removed key contributes
    // no value, only its warning.
    final List<String> warnings = checkLogging(
        Map.of("qfs.pool.size", "16", "ixdaro.arrow.batchsize", "10"),
        Map.of(IxdaRoProperty.POOL_SIZE_PROPERTY, "16"));
    assertEquals(2, warnings.size());
    assertTrue(warnings.contains("IxdaRo Property 'qfs.pool.size' has been renamed. Use '"
        + IxdaRoProperty.POOL_SIZE_PROPERTY.getKey() + "' instead."), warnings::toString);
    assertTrue(warnings.contains("IxdaRo Property 'ixdaro.arrow.batchsize' has been removed."
        + " Check the changelog to see what to do instead."), warnings::toString);
  }

  @Test
  void noLegacyKeyGivesNothing() {
    assertEquals(List.of(), checkLogging(Map.of(IxdaRoProperty.POOL_SIZE_PROPERTY.getKey(), "16"), Map.of()));
  }
}
