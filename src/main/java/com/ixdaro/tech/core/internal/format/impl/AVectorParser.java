package com.ixdaro.tech.core.internal.format.impl;

import com.ixdaro.properties.PropertyRegistry;
import com.ixdaro.tech.core.api.exceptions.IxdaRoParsingException;
import com.ixdaro.tech.core.api.exceptions.IxdaRoParsingException.ParsingExceptionType;
import com.ixdaro.tech.core.api.format.IParser;
import com.ixdaro.tech.core.api.properties.IxdaRoProperty;

import jakarta.annotation.Nullable;

import java.lang.reflect.Array;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parser of a vector: the text is split on the delimiter, each element is parsed by the parser of
 * the base type into an array. Its key is {baseType[delimiter]size}, where the delimiter (default:
 * {@link IxdaRoProperty#VECTOR_PARSER_DELIMITER_PROPERTY}, else ';') and the size are optional.
 *
 * @param <T> type of the parsed array
 */
public abstract class AVectorParser<T> implements IParser<T> {

  private static final Pattern VECTOR_PATTERN = Pattern.compile("\\[(.?)\\](\\d*)");

  private final String key;

  private final String baseType;

  private final Class<?> elementClass;

  private final char delimiter;

  @Nullable
  private final Integer size;

  /**
   * @param pattern {[delimiter]size}, or null for any size and the default delimiter
   */
  protected AVectorParser(final String baseType, final Class<?> elementClass, @Nullable final String pattern) {
    final Matcher m = VECTOR_PATTERN.matcher(pattern == null ? "[]" : pattern);
    if (!m.matches()) {
      throw new IllegalArgumentException("Not a vector pattern: " + pattern);
    }
    final Character given = m.group(1).isEmpty() ? null : m.group(1).charAt(0);
    this.size = m.group(2).isEmpty() ? null : Integer.valueOf(m.group(2));
    this.key = buildKey(baseType, this.size, given);
    final String defaultDelimiter = PropertyRegistry.getString(IxdaRoProperty.VECTOR_PARSER_DELIMITER_PROPERTY);
    this.delimiter = given != null ? given
        : defaultDelimiter == null || defaultDelimiter.isEmpty() ? ';' : defaultDelimiter.charAt(0);
    this.baseType = baseType;
    this.elementClass = elementClass;
  }

  /**
   * @return the key {baseType[delimiter]size}
   */
  public static String buildKey(final String baseType, @Nullable final Integer size, @Nullable final Character delimiter) {
    return baseType + "[" + (delimiter == null ? "" : delimiter) + "]" + (size == null ? "" : size);
  }

  @Override
  public String key() {
    return this.key;
  }

  @Override
  @SuppressWarnings("unchecked")
  public T parse(final CharSequence input) {
    final String[] elements = input.toString().split(Pattern.quote(String.valueOf(this.delimiter)), -1);
    if (this.size != null && elements.length != this.size) {
      throw new IxdaRoParsingException("The vector '" + input + "' has " + elements.length
          + " elements instead of " + this.size, ParsingExceptionType.VECTOR_SIZE, this.size);
    }
    // Looked up here, as the registry creates this parser while it loads
    final IParser<?> elementParser = IParser.create(this.baseType);
    final Object array = Array.newInstance(this.elementClass, elements.length);
    for (int i = 0; i < elements.length; ++i) {
      try {
        Array.set(array, i, elementParser.parse(elements[i]));
      } catch (final RuntimeException e) {
        throw new IxdaRoParsingException("Cannot parse the element '" + elements[i] + "' of the vector '"
            + input + "'", e, ParsingExceptionType.VECTOR_FORMAT, i);
      }
    }
    return (T) array;
  }
}
