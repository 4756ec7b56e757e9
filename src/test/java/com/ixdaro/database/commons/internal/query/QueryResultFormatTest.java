/*
 * Checks that a result format built from either its plain or its dictionarized record format
 * yields the other. Fields named in the dictionary map switch between the plain type and its
 * dictionarized form, and their defaults switch between the value and its dictionary position,
 * while the other fields keep their type.
 */
package com.ixdaro.database.commons.internal.query;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selsaren.dic.IDictionary;
import com.selsaren.dic.impl.ChristmasDictionaryLong;
import com.selsaren.store.Types;
import com.selsaren.store.record.IRecordFormat;
import com.selsaren.store.record.impl.RecordFormat;
import java.util.Map;
import org.junit.jupiter.api.Test;

class QueryResultFormatTest {

  @SuppressWarnings("unchecked")
  @Test
  void pairsPlainAndDictionarizedFormatsByFieldName() {
    final ChristmasDictionaryLong dictionary = new ChristmasDictionaryLong();
    final int position = dictionary.map(7L);
    final Map<String, IDictionary<Object>> dictionaries =
        Map.of("d", (IDictionary<Object>) (IDictionary<?>) dictionary);
    // Field p is a double with no dictionary; d is a long whose default 7 was already mapped.
    final IRecordFormat plain = new RecordFormat(new String[] {"p", "d"}, new Object[] {0.5, 7L},
        new Class<?>[] {double.class, long.class}, new int[] {Types.TYPE_DOUBLE, Types.TYPE_LONG});

    final QueryResultFormat fromPlain = QueryResultFormat.fromPlainFormat(plain, dictionaries);
    final IRecordFormat dictionarized = fromPlain.getDictionarizedRecordFormat();
    assertEquals(Types.TYPE_DOUBLE, dictionarized.getType(0));
    assertEquals(Types.dictionarize(Types.TYPE_LONG), dictionarized.getType(1));
    // The default 7 becomes its dictionary position in the dictionarized format.
    assertEquals(position, dictionarized.getDefault(1));
    assertSame(dictionary, fromPlain.getDictionary("d").get());
    assertTrue(fromPlain.getDictionary("p").isEmpty());

    final QueryResultFormat fromDictionarized =
        QueryResultFormat.fromDictionarizedFormat(dictionarized, dictionaries);
    // The dictionarized format given is kept as the same instance, and the plain one is rebuilt
    // with type long and default 7 again.
    assertSame(dictionarized, fromDictionarized.getDictionarizedRecordFormat());
    assertEquals(Types.TYPE_LONG, fromDictionarized.getPlainRecordFormat().getType(1));
    assertEquals(7L, fromDictionarized.getPlainRecordFormat().getDefault(1));
  }
}
