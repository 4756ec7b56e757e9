/*
 * Tests static checks used by query handling: the feeding tag test, the get-by-key result guard,
 * the key format check, and the reaction to a get-by-key query according to the configured
 * behavior.
 */
package com.ixdaro.database.commons.internal.query;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixdaro.database.api.query.GetByKeyQuery;
import com.ixdaro.database.api.schema.DatabaseId;
import com.ixdaro.database.commons.api.settings.IDirectQueryBaseSettings.GetByKeyBehavior;
import com.ixdaro.tech.core.api.exceptions.IxdaRoRuntimeException;
import com.selsaren.store.Types;
import com.selsaren.store.record.IKeyRecordFormat;
import com.selsaren.store.record.impl.RecordFormat;
import gnu.trove.list.array.TIntArrayList;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.junit.jupiter.api.Test;

class QueryUtilTest {

  /**
   * A key format of two fields, f0 a string and f1 an int, with no defaults.
   */
  static class KeyFormat extends RecordFormat implements IKeyRecordFormat {
    KeyFormat() {
      super(new String[] {"f0", "f1"}, new Object[2], new Class<?>[2], new int[] {Types.TYPE_STRING, Types.TYPE_INT});
    }
  }

  @Test
  void checksTagsKeysAndResults() {
    // A null tag map counts as not feeding; of the values shown, only the category
    // aggregate_provider_feeding does.
    assertFalse(QueryUtil.isFeeding(null));
    assertFalse(QueryUtil.isFeeding(Map.of("category", "other")));
    assertTrue(QueryUtil.isFeeding(Map.of("category", "aggregate_provider_feeding")));

    // false returns quietly; true means more results remain and is refused.
    QueryUtil.ensureGetByKeyQueryHasNoMoreResult(false);
    assertThrows(IxdaRoRuntimeException.class, () -> QueryUtil.ensureGetByKeyQueryHasNoMoreResult(true));
  }

  @Test
  void ensureKeyFormatChecksSizeAndTypesInKeyOrder() {
    // Field f0 is a string, field f1 an int: the key follows the order of the key indexes
    final IKeyRecordFormat format = new KeyFormat();
    // The key indexes 1 then 0 mean key[0] must match f1 (int) and key[1] must match f0 (string),
    // so {3, "x"} passes.
    final TIntArrayList keyIdx = new TIntArrayList(new int[] {1, 0});
    QueryUtil.ensureKeyFormat(new Object[] {3, "x"}, keyIdx, format);
    // A key shorter than the index list is refused.
    assertThrows(
        IllegalArgumentException.class, () -> QueryUtil.ensureKeyFormat(new Object[] {3}, keyIdx, format));
    final IllegalArgumentException e = assertThrows(
        IllegalArgumentException.class, () -> QueryUtil.ensureKeyFormat(new Object[] {"x", 3}, keyIdx, format));
    // The message names the field and the key slot that disagree.
    assertTrue(e.getMessage().contains("field f1: key[0]"));
  }

  @Test
  void getByKeyBehaviorAllowsWarnsOrForbids() {
    final List<String> logged = new ArrayList<>();
    // The logger is replaced so each two-argument log call is captured as level and message.
    final Logger logger = new Logger("test", null) {
      @Override
      public void log(Level level, String message) {
        logged.add(level + " " + message);
      }
    };
    final DatabaseId id = DatabaseId.create("db");
    final GetByKeyQuery query = new GetByKeyQuery("t", new Object[] {1});
    // ALLOW logs nothing, WARN logs one warning and FORBIDDEN throws.
    QueryUtil.behaviorOnGetByKeyQuery(logger, id, query, GetByKeyBehavior.ALLOW);
    assertEquals(List.of(), logged);
    QueryUtil.behaviorOnGetByKeyQuery(logger, id, query, GetByKeyBehavior.WARN);
    assertEquals(1, logged.size());
    assertTrue(logged.get(0).startsWith("WARNING A Get-by-key query"));
    final IxdaRoRuntimeException e = assertThrows(IxdaRoRuntimeException.class,
        () -> QueryUtil.behaviorOnGetByKeyQuery(logger, id, query, GetByKeyBehavior.FORBIDDEN));
    assertTrue(e.getMessage().contains("Get-by-key queries are not allowed through DirectQuery"));
  }
}
