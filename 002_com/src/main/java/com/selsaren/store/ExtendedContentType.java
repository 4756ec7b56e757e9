package com.selsaren.store;

/**
 * Content of a data type: scalar kinds and array kinds.
 */
public enum ExtendedContentType {
  BOOLEAN,
  INTEGER,
  LONG,
  FLOAT,
  DOUBLE,
  OBJECT,
  STRING,
  BOOLEAN_ARRAY(BOOLEAN),
  INTEGER_ARRAY(INTEGER),
  LONG_ARRAY(LONG),
  FLOAT_ARRAY(FLOAT),
  DOUBLE_ARRAY(DOUBLE),
  OBJECT_ARRAY(OBJECT),
  STRING_ARRAY(STRING);

  private final ExtendedContentType innerType;

  ExtendedContentType() {
    this.innerType = null;
  }

  ExtendedContentType(final ExtendedContentType innerType) {
    this.innerType = innerType;
  }

  /** @return the content of the given data type (see {@link Types}) */
  public static ExtendedContentType fromType(final int type) {
    final ExtendedContentType scalar;
    switch (Types.getContentType(type)) {
      case 0:
        scalar = BOOLEAN;
        break;
      case 48:
        scalar = INTEGER;
        break;
      case 64:
        scalar = LONG;
        break;
      case 80:
        scalar = FLOAT;
        break;
      case 96:
        scalar = DOUBLE;
        break;
      case 144:
        scalar = STRING;
        break;
      default:
        scalar = OBJECT;
    }
    return Types.isArray(type) ? values()[scalar.ordinal() + BOOLEAN_ARRAY.ordinal()] : scalar;
  }

  /** @return the content of the elements of this array content, this content if it is not an array */
  public ExtendedContentType resolveArrayInnerType() {
    return innerType == null ? this : innerType;
  }
}
