/*
 * Tests the SQL Server direct query settings: defaults, builder checks, reading legacy system
 * properties, and merging base settings into existing ones.
 */
package com.ixdaro.database.mssql.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ixdaro.database.commons.api.settings.IDirectQueryBaseSettings.GetByKeyBehavior;
import com.ixdaro.database.commons.internal.settings.DirectQueryBaseSettings;
import com.ixdaro.database.mssql.internal.settings.SettingsUtil;

import java.time.Duration;
import java.util.Map;

import org.junit.jupiter.api.Test;

class MsSqlDirectQuerySettingsTest {

  @Test
  void defaultsAndAnExplicitZero() {
    final MsSqlDirectQuerySettings defaults = MsSqlDirectQuerySettings.defaults();
    // Defaults: a one-hour timeout, 500 sub-queries, WARN on get-by-key and a vectorizer threshold
    // of 50.
    assertEquals(Duration.ofHours(1), defaults.externalDatabaseQueryTimeout());
    assertEquals(500, defaults.maxSubQueriesAllowedInMultiStepsQuery());
    assertEquals(GetByKeyBehavior.WARN, defaults.getByKeyBehavior());
    assertEquals(50, defaults.minThresholdForAutoVectorizer());
    // An explicit 0 sub-queries is kept rather than replaced by the default.
    assertEquals(0, MsSqlDirectQuerySettings.builder().maxSubQueriesAllowedInMultiStepsQuery(0).build()
        .maxSubQueriesAllowedInMultiStepsQuery());
  }

  @Test
  void invalidTimeoutsRefused() {
    // The timeout setter itself refuses zero and two days, before build is called.
    assertThrows(IllegalArgumentException.class,
        () -> MsSqlDirectQuerySettings.builder().externalDatabaseQueryTimeout(Duration.ZERO));
    assertThrows(IllegalArgumentException.class,
        () -> MsSqlDirectQuerySettings.builder().externalDatabaseQueryTimeout(Duration.ofDays(2)));
  }

  @Test
  @SuppressWarnings("removal")
  void fromTheLegacyProperties() {
    // The timeout property is in seconds: 120 becomes two minutes.
    final Map<String, String> legacy = Map.of(
        "ixdaro.directquery.remoteQueryTimeoutLimit", "120",
        "ixdaro.directquery.subQueryLimit", "9",
        "ixdaro.directquery.GetByKeyBehavior", "ALLOW",
        "ixdaro.directquery.enableAutoVectorizer", "true",
        "ixdaro.directquery.autoVectorizerDelimiter", "_v",
        "ixdaro.directquery.autoVectorizerThreshold", "3");
    // Legacy values are read from system properties, set here and removed in the finally block so
    // later tests do not see them.
    legacy.forEach(System::setProperty);
    try {
      // The settings read from the properties must equal a builder given each of the six mapped
      // values.
      assertEquals(
          MsSqlDirectQuerySettings.builder()
              .externalDatabaseQueryTimeout(Duration.ofMinutes(2))
              .maxSubQueriesAllowedInMultiStepsQuery(9)
              .getByKeyBehavior(GetByKeyBehavior.ALLOW)
              .useAutoVectorizer(true)
              .autoVectorizerDelimiter("_v")
              .minThresholdForAutoVectorizer(3)
              .build(),
          MsSqlDirectQuerySettings.createSettingsFromLegacy());
    } finally {
      legacy.keySet().forEach(System::clearProperty);
    }
  }

  @Test
  void updateWithoutVectorSettingsKeepsTheVectorFields() {
    final MsSqlDirectQuerySettings current =
        MsSqlDirectQuerySettings.builder().useAutoVectorizer(true).minThresholdForAutoVectorizer(7).build();
    // Null is passed for the vector settings, so the vectorizer flag and threshold stay as they
    // were, while the timeout, sub-query limit and get-by-key behavior are replaced.
    final MsSqlDirectQuerySettings updated = SettingsUtil.updateSettings(
        current, new DirectQueryBaseSettings(Duration.ofSeconds(5), 3, GetByKeyBehavior.FORBIDDEN), null);
    assertEquals(
        current.toBuilder()
            .externalDatabaseQueryTimeout(Duration.ofSeconds(5))
            .maxSubQueriesAllowedInMultiStepsQuery(3)
            .getByKeyBehavior(GetByKeyBehavior.FORBIDDEN)
            .build(),
        updated);
  }
}
