package com.ixdaro.tech.core.api.format;

import com.ixdaro.tech.core.api.registry.IPlugin;
import com.ixdaro.tech.core.api.registry.IPluginValue;
import com.ixdaro.tech.core.api.registry.Registry;
import com.ixdaro.tech.core.internal.format.impl.AVectorParser;
import com.ixdaro.tech.core.internal.registry.impl.VariableExtendedPlugin;

import jakarta.annotation.Nullable;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZonedDateTime;
import java.util.Date;

/**
 * Parser format used by {@link IParsedField}s.
 * <p>
 * Format corresponds to the string representation used before parsing a string value to a {@link
 * Comparable}. Formats are used only by {@link IParsedField}s.
 * </p>
 *
 */
@SuppressWarnings("javadoc")
public interface IParser<T> extends IPluginValue {

  /**
   * Key of the string parser plugin.
   */
  String STRING = "string";

  /**
   * Scalar keys are lower-case primitive names, while temporal keys are class simple names.
   * Lookups match exact strings, so use these constants rather than literals.
   */
  String INT = "int";

  String SHORT = "short";

  String LONG = "long";

  String DOUBLE = "double";

  String FLOAT = "float";

  String BOOLEAN = "boolean";

  /**
   * The key is the class simple name, "Date".
   */
  String DATE = Date.class.getSimpleName();
  /**
   * Eight digits with no separators: year, month, day.
   */
  String DATE_DEFAULT_PATTERN = "yyyyMMdd";

  String FAST_LOCAL_DATE = "fastLocalDate";
  String FAST_LOCAL_DATE_DEFAULT_PATTERN = "yyyy-MM-dd";

  String LOCAL_DATE = LocalDate.class.getSimpleName();
  String LOCAL_DATE_DEFAULT_PATTERN = "yyyy-MM-dd";

  String LOCAL_TIME = LocalTime.class.getSimpleName();
  /**
   * Square brackets mark optional sections, so "09:30" and "09:30:15.250" both match.
   */
  String LOCAL_TIME_DEFAULT_PATTERN = "HH:mm[:ss][.SSS]";

  String LOCAL_DATE_TIME = LocalDateTime.class.getSimpleName();
  /**
   * The whole time part is optional, and so is the 'T' separator.
   */
  String LOCAL_DATE_TIME_DEFAULT_PATTERN = "yyyy-MM-dd[[]['T']HH:mm[:ss][.SSS]]";

  String ZONED_DATE_TIME = ZonedDateTime.class.getSimpleName();
  /**
   * The offset (XXX) and the bracketed zone id (VV) are each optional.
   */
  String ZONED_DATE_TIME_DEFAULT_PATTERN = "yyyy-MM-dd['T'][[]HH:mm[:ss][.SSS]][XXX]['['VV']']";

  String INSTANT = Instant.class.getSimpleName();
  /**
   * The trailing literal 'Z' is optional. No other offset is accepted.
   */
  String INSTANT_DEFAULT_PATTERN = "yyyy-MM-dd['T'][[]HH:mm[:ss][.SSS]]['Z']";

  /**
   * Vector keys carry a "[]" suffix. createPluginKeyForVector strips it to get the element type.
   */
  String DOUBLE_VECTOR = "double[]";
  String FLOAT_VECTOR = "float[]";
  String INT_VECTOR = "int[]";
  String VECTOR = "vector";
  String LONG_VECTOR = "long[]";
  String STRING_VECTOR = "string[]";
  String BOOLEAN_VECTOR = "boolean[]";

  /**
   * Creates a parsed object from the {@link CharSequence} representation.
   *
   * @param input a {@link CharSequence} that was read in a source.
   * @return an object that was parsed by this parser.
   * @throws NumberFormatException if the parsed number does not match the getFormat
   */
  T parse(CharSequence input) throws NumberFormatException;

  /**
   * Retrieves an IParser from its key.
   *
   * @param key A key used to identify the IParser in the {@link IPlugin} of IParsers
   * @param <U> Java type of the object parsed by the parser that is returned
   * @return null if the key does not refer to a plugin else a IParser.
   */
  @Nullable
  static <U> IParser<U> create(String key) {
    IPlugin<IParser<?>> parserPlugin = Registry.getPlugin(IParser.class);
    // The cast is unchecked, so a wrong U only fails where the result is used.
    return (IParser<U>) parserPlugin.valueOf(key);
  }

  /**
   * Builds a parser key in the format {type[.pattern]}.
   *
   * @param type of parsing, will be used as key of the parser in the registry
   * @param pattern for variable date plugins only or null
   * @return the corresponding parserKey
   */
  static String createPluginKey(String type, @Nullable String pattern) {
    return VariableExtendedPlugin.createVariablePluginKey(type, pattern);
  }

  /**
   * Builds a vector parser key in the format {baseType[DELIMITER]size}.
   *
   * @param baseType of the vector, i.e. scalar element parser type
   * @param size of the vector or null for no exact check
   * @param delimiter delimiter used to parse the vector parser or null to use the default one
   * @return the corresponding parser key
   */
  static String createPluginKeyForVector(
      String baseType, @Nullable Integer size, @Nullable Character delimiter) {
    // The untyped "vector" key is rejected here. Its key is built with createPluginKey.
    if (baseType.equals(VECTOR)) {
      throw new IllegalArgumentException("Use createPluginKey for the generic vector parser");
    }
    // For example, "double[]" with size 3 becomes buildKey("double", 3, delimiter). A null size or
    // delimiter is passed through unchanged.
    return AVectorParser.buildKey(baseType.replace("[]", ""), size, delimiter);
  }
}
