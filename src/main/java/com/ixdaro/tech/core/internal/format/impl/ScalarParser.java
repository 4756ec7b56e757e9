/*
 * Parses one text into a scalar through a fixed conversion function, and each nested subclass
 * binds a key to a JDK conversion. None has a String constructor, so VariableExtendedPlugin finds
 * no variant for a key with a pattern based on these.
 */
package com.ixdaro.tech.core.internal.format.impl;

import com.ixdaro.tech.core.api.format.IParser;

import java.util.function.Function;

import lombok.RequiredArgsConstructor;

/**
 * Parser of a single value, one subclass per key.
 *
 * @param <T> type of the parsed value
 */
@RequiredArgsConstructor
public class ScalarParser<T> implements IParser<T> {

  private final String key;

  private final Function<String, T> parser;

  @Override
  public String key() {
    return this.key;
  }

  @Override
  public T parse(final CharSequence input) {
    // Failures of the function propagate unwrapped, e.g. NumberFormatException for "abc" with
    // IntParser; AVectorParser wraps them per element.
    return this.parser.apply(input.toString());
  }

  public static final class StringParser extends ScalarParser<String> {
    public StringParser() {
      // The text comes back exactly as given, with no trimming.
      super(STRING, Function.identity());
    }
  }

  public static final class IntParser extends ScalarParser<Integer> {
    public IntParser() {
      // Integer.valueOf rejects surrounding spaces, so " 1" throws NumberFormatException.
      super(INT, Integer::valueOf);
    }
  }

  public static final class ShortParser extends ScalarParser<Short> {
    public ShortParser() {
      super(SHORT, Short::valueOf);
    }
  }

  public static final class LongParser extends ScalarParser<Long> {
    public LongParser() {
      super(LONG, Long::valueOf);
    }
  }

  public static final class DoubleParser extends ScalarParser<Double> {
    public DoubleParser() {
      super(DOUBLE, Double::valueOf);
    }
  }

  public static final class FloatParser extends ScalarParser<Float> {
    public FloatParser() {
      super(FLOAT, Float::valueOf);
    }
  }

  public static final class BooleanParser extends ScalarParser<Boolean> {
    public BooleanParser() {
      // Boolean.valueOf never fails: only "true" in any case gives true, so "yes" or "" gives
      // false.
      super(BOOLEAN, Boolean::valueOf);
    }
  }
}
