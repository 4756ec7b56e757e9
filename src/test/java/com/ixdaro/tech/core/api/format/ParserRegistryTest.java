/*
 * Tests the parsers that IParser.create builds from a key. It covers scalar keys, temporal keys
 * with a default format or with a pattern added through createPluginKey, and vector keys with a
 * size and delimiter added through createPluginKeyForVector. An unknown key gives null and a
 * malformed number throws NumberFormatException. Date and vector failures throw a parsing
 * exception whose type names the failure.
 */
package com.ixdaro.tech.core.api.format;

import static org.junit.jupiter.api.Assertions.*;

import com.ixdaro.tech.core.api.exceptions.IxdaRoParsingException;
import com.ixdaro.tech.core.api.exceptions.IxdaRoParsingException.ParsingExceptionType;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.GregorianCalendar;
import org.junit.jupiter.api.Test;

class ParserRegistryTest {

  private static Object parse(String key, String text) {
    // A new parser is created for each call, so every assertion uses a fresh parser for its key.
    return IParser.create(key).parse(text);
  }

  @Test
  void scalarKeysParse() {
    assertEquals("a b", parse(IParser.STRING, "a b"));
    // The literal 12 is boxed to Integer for the comparison, so a result of any other numeric type
    // would fail.
    assertEquals(12, parse(IParser.INT, "12"));
    assertEquals((short) 3, parse(IParser.SHORT, "3"));
    assertEquals(5L, parse(IParser.LONG, "5"));
    assertEquals(1.5, parse(IParser.DOUBLE, "1.5"));
    assertEquals(2.5f, parse(IParser.FLOAT, "2.5"));
    assertEquals(true, parse(IParser.BOOLEAN, "true"));
    assertThrows(NumberFormatException.class, () -> parse(IParser.INT, "x"));
    assertNull(IParser.create("unknown"));
  }

  @Test
  void temporalKeysParseWithTheirDefaultOrAGivenPattern() {
    // The default DATE format reads eight digits as year, month and day. GregorianCalendar months
    // are zero-based, so 0 is January, and the expected time is taken in the default time zone.
    assertEquals(new GregorianCalendar(2024, 0, 2).getTime(), parse(IParser.DATE, "20240102"));
    assertEquals(LocalDate.of(2024, 1, 2), parse(IParser.LOCAL_DATE, "2024-01-02"));
    assertEquals(LocalDate.of(2024, 1, 2), parse(IParser.FAST_LOCAL_DATE, "2024-01-02"));
    assertEquals(LocalTime.of(9, 30), parse(IParser.LOCAL_TIME, "09:30"));
    assertEquals(LocalDateTime.of(2024, 1, 2, 10, 30), parse(IParser.LOCAL_DATE_TIME, "2024-01-02T10:30"));
    assertEquals(ZonedDateTime.of(2024, 1, 2, 10, 30, 0, 0, ZoneOffset.ofHours(2)),
        parse(IParser.ZONED_DATE_TIME, "2024-01-02T10:30+02:00"));
    // A zoned date without a time or an offset is read as midnight UTC.
    assertEquals(ZonedDateTime.of(2024, 1, 2, 0, 0, 0, 0, ZoneOffset.UTC), parse(IParser.ZONED_DATE_TIME, "2024-01-02"));
    // The instant key accepts a time without seconds that ends in Z.
    assertEquals(Instant.parse("2024-01-02T10:30:00Z"), parse(IParser.INSTANT, "2024-01-02T10:30Z"));

    final String key = IParser.createPluginKey(IParser.LOCAL_DATE, "dd.MM.yyyy");
    assertEquals(LocalDate.of(2024, 1, 2), parse(key, "02.01.2024"));
    // The optional [a] section lets the pattern match a time written without an AM/PM marker.
    assertEquals(LocalTime.of(9, 30), parse(IParser.createPluginKey(IParser.LOCAL_TIME, "HH:mm[a]"), "09:30"));
    final IxdaRoParsingException e = assertThrows(IxdaRoParsingException.class, () -> parse(IParser.LOCAL_DATE, "2024/01/02"));
    assertEquals(ParsingExceptionType.DATE_FORMAT, e.getType());
  }

  @Test
  void vectorKeysParseWithSizeAndDelimiter() {
    // The default vector delimiter is ';', as "1;2.5" shows.
    assertArrayEquals(new double[] {1, 2.5}, (double[]) parse(IParser.DOUBLE_VECTOR, "1;2.5"));
    // Size 3 with '.' as the delimiter, so "1.2.3" splits on the dots.
    assertArrayEquals(new int[] {1, 2, 3}, (int[]) parse(IParser.createPluginKeyForVector(IParser.INT_VECTOR, 3, '.'), "1.2.3"));
    // Null size and delimiter keep the defaults, so a single value parses.
    assertArrayEquals(new long[] {4}, (long[]) parse(IParser.createPluginKeyForVector(IParser.LONG_VECTOR, null, null), "4"));
    // The plain type name "float" is accepted as a vector type together with a custom delimiter.
    assertArrayEquals(new float[] {1, 2}, (float[]) parse(IParser.createPluginKeyForVector("float", null, '|'), "1|2"));
    assertArrayEquals(new String[] {"a", "b"}, (String[]) parse(IParser.STRING_VECTOR, "a;b"));
    assertArrayEquals(new boolean[] {true, false}, (boolean[]) parse(IParser.BOOLEAN_VECTOR, "true;false"));
    // The generic vector key with no pattern gives a double array.
    assertArrayEquals(new double[] {3}, (double[]) parse(IParser.createPluginKey(IParser.VECTOR, null), "3"));

    final String sized = IParser.createPluginKeyForVector(IParser.DOUBLE_VECTOR, 3, ',');
    final IxdaRoParsingException size = assertThrows(IxdaRoParsingException.class, () -> parse(sized, "1,2"));
    assertEquals(ParsingExceptionType.VECTOR_SIZE, size.getType());
    // The expected size is carried as the exception's only annotation.
    assertArrayEquals(new Object[] {3}, size.getAnnotations());
    assertEquals(ParsingExceptionType.VECTOR_FORMAT,
        assertThrows(IxdaRoParsingException.class, () -> parse(sized, "1,x,2")).getType());
    // A sized generic vector key is refused with IllegalArgumentException when the key is built,
    // before any parsing.
    assertThrows(IllegalArgumentException.class, () -> IParser.createPluginKeyForVector(IParser.VECTOR, 2, null));
  }
}
