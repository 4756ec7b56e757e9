/*
 * Exercises a block that stores records of a fixed format, whose first two fields form an integer
 * point and whose field n is kept as positions in a dictionary. The single test writes one row
 * field by field and copies a second row from a cursor. It then checks reads, the measure alias,
 * the point, iteration, the printed form, the memory statistics, the capacity limit and clearing.
 * Each row is written in full before the writeComplete call that ends it.
 */
package com.ixdaro.database.commons.internal.query;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.selsaren.dic.IDictionary;
import com.selsaren.dic.impl.ChristmasDictionaryLong;
import com.selsaren.monitoring.statistic.memory.IMemoryStatistic;
import com.selsaren.store.Types;
import com.selsaren.store.query.ArrayCursor;
import com.selsaren.store.record.IRecordFormat;
import com.selsaren.store.record.IRecordReader;
import com.selsaren.store.record.impl.RecordFormat;
import java.util.Map;
import org.junit.jupiter.api.Test;

class PointIndexedRecordBlockTest {

  /** Coordinates x and y, measure m, and measure n stored through a dictionary. */
  static final int POINT = Types.dictionarize(Types.TYPE_INT);
  /**
   * Four fields: x and y are the dictionarized int point, m is a double and n is a dictionarized
   * long.
   */
  static final IRecordFormat FORMAT = new RecordFormat(new String[] {"x", "y", "m", "n"}, new Object[4],
      new Class<?>[4], new int[] {POINT, POINT, Types.TYPE_DOUBLE, Types.dictionarize(Types.TYPE_LONG)});

  @SuppressWarnings("unchecked")
  @Test
  void storesReadsCopiesIteratesAndPrintsPoints() {
    final ChristmasDictionaryLong dictionary = new ChristmasDictionaryLong();
    final int position = dictionary.map(42L);
    final PointIndexedRecordBlock block =
        new PointIndexedRecordBlock(
            FORMAT, 2, Map.of("n", (IDictionary<Object>) (IDictionary<?>) dictionary), Map.of("sum(n)", "n"), 3);
    block.writeInt(0, 0, 1);
    block.writeInt(0, 1, 2);
    block.writeDouble(0, 2, 1.5);
    // The plain value 42 is written here, yet the printed form later shows 42 for row 0, so write
    // goes through the dictionary of n.
    block.write(0, 3, 42L);
    block.writeComplete(0);
    // Coordinates 5 and 6, measure 2.5, and the position of 42 in the dictionary
    final ArrayCursor source = new ArrayCursor(FORMAT, new Object[] {5, 6, 2.5, position});
    source.next();
    // Source fields 0 to 3 go to the same fields of row 1; the cursor holds the dictionary
    // position, so the copied n decodes back to 42.
    block.copy(source, new int[] {0, 1, 2, 3}, 1, new int[] {0, 1, 2, 3});
    block.writeComplete(1);

    assertEquals(2, block.size());
    // read decodes the stored position to 42, while readInt returns the raw position.
    assertEquals(42L, block.read(1, 3));
    assertEquals(position, block.readInt(1, 3));
    assertEquals(2.5, block.readDouble(1, 2));
    // The alias sum(n) maps to column n; n itself is not an alias key, so it gives null.
    assertEquals(42L, block.getColumnForMeasureField("sum(n)").read(0));
    assertNull(block.getColumnForMeasureField("n"));
    assertEquals(-1, block.getColumnIndex("z"));
    final int[] point = new int[2];
    block.transferPoint(1, point);
    assertArrayEquals(new int[] {5, 6}, point);
    int count = 0;
    for (IRecordReader ignored : block) {
      count++;
    }
    assertEquals(2, count);
    assertEquals(
        "PointIndexedRecordBlock (size=2, pointSize=2) {[1,2,1.5,42][5,6,2.5,42]}", block.toString());
    final IMemoryStatistic statistic = block.getMemoryStatistic();
    assertEquals("Columns", statistic.getChildren().get(0).getName());
    // Columns has one child per field, four here.
    assertEquals(4, statistic.getChildren().get(0).getChildren().size());
    assertEquals(1, statistic.getChildren().get(1).getChildren().size());

    // The last constructor argument was 3, so a capacity of 4 is refused.
    assertThrows(IllegalArgumentException.class, () -> block.ensureCapacity(4));
    block.clear();
    assertEquals(0, block.size());
  }
}
