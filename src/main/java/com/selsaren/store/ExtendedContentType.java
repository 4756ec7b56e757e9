package com.selsaren.store;

import lombok.Getter;

/**
 * Content of a data type: scalar kinds and array kinds.
 */
public enum ExtendedContentType {
  BOOLEAN(Types.BOOLEAN),
  INTEGER(Types.INT),
  LONG(Types.LONG),
  FLOAT(Types.FLOAT),
  DOUBLE(Types.DOUBLE),
  OBJECT(Types.OBJECT),
  STRING(Types.STRING),
  BOOLEAN_ARRAY(BOOLEAN),
  INTEGER_ARRAY(INTEGER),
  LONG_ARRAY(LONG),
  FLOAT_ARRAY(FLOAT),
  DOUBLE_ARRAY(DOUBLE),
  OBJECT_ARRAY(OBJECT),
  STRING_ARRAY(STRING);

  /** The content type (see {@link Types#getContentType(int)}) of this content, or of its elements. */
  @Getter private final int contentCode;
  private final ExtendedContentType innerType;

  ExtendedContentType(final int contentCode) {
    this.contentCode = contentCode;
    this.innerType = null;
  }

  ExtendedContentType(final ExtendedContentType innerType) {
    this.contentCode = innerType.contentCode;
    this.innerType = innerType;
  }

  /** @return the content of the given data type (see {@link Types}), object for an unknown one */
  public static ExtendedContentType fromType(final int type) {
    ExtendedContentType scalar = OBJECT;
    for (final ExtendedContentType c : values()) {
      if (c.innerType == null && c.contentCode == Types.getContentType(type)) {
        scalar = c;
      }
    }
    return Types.isArray(type) ? values()[scalar.ordinal() + BOOLEAN_ARRAY.ordinal()] : scalar;
  }

  /** @return the content of the elements of this array content, this content if it is not an array */
  public ExtendedContentType resolveArrayInnerType() {
    return innerType == null ? this : innerType;
  }
}
