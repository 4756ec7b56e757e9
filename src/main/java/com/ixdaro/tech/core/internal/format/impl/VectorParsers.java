/*
 * Binds each element type to AVectorParser. The base key names the element parser looked up at
 * parse time, and the element class sets the array type. The registry uses each no-arg
 * constructor. For a key buildKey(base, 3, ',') VariableExtendedPlugin calls the String
 * constructor with "[,]3".
 */
package com.ixdaro.tech.core.internal.format.impl;

/**
 * The vector parsers, one per vector key; the pattern of a key is {[delimiter]size}.
 */
public final class VectorParsers {

  private VectorParsers() {}

  public static final class DoubleVectorParser extends AVectorParser<double[]> {
    public DoubleVectorParser() {
      this(null);
    }

    public DoubleVectorParser(final String pattern) {
      // double.class creates a primitive double[], which Array.set fills by unboxing each Double
      // returned by the element parser.
      super(DOUBLE, double.class, pattern);
    }
  }

  public static final class FloatVectorParser extends AVectorParser<float[]> {
    public FloatVectorParser() {
      this(null);
    }

    public FloatVectorParser(final String pattern) {
      super(FLOAT, float.class, pattern);
    }
  }

  public static final class IntVectorParser extends AVectorParser<int[]> {
    public IntVectorParser() {
      this(null);
    }

    public IntVectorParser(final String pattern) {
      super(INT, int.class, pattern);
    }
  }

  public static final class LongVectorParser extends AVectorParser<long[]> {
    public LongVectorParser() {
      this(null);
    }

    public LongVectorParser(final String pattern) {
      super(LONG, long.class, pattern);
    }
  }

  public static final class StringVectorParser extends AVectorParser<String[]> {
    public StringVectorParser() {
      this(null);
    }

    public StringVectorParser(final String pattern) {
      super(STRING, String.class, pattern);
    }
  }

  public static final class BooleanVectorParser extends AVectorParser<boolean[]> {
    public BooleanVectorParser() {
      this(null);
    }

    public BooleanVectorParser(final String pattern) {
      super(BOOLEAN, boolean.class, pattern);
    }
  }

  /** The untyped vector, of doubles. */
  public static final class VectorParser extends AVectorParser<double[]> {
    /**
     * There is no String constructor, so patterned vector keys go through DoubleVectorParser
     * rather than this class.
     */
    public VectorParser() {
      super(DOUBLE, double.class, null);
    }

    /**
     * Without this override the key would be buildKey(DOUBLE, null, null), equal to
     * DoubleVectorParser's default key, and putIfAbsent would drop one of the two.
     */
    @Override
    public String key() {
      return VECTOR;
    }
  }
}
