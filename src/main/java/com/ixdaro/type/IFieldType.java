package com.ixdaro.type;

import com.ixdaro.util.cells.IWritableCell;
import com.selsaren.store.ExtendedContentType;

/**
 * The type of a field: its data type (see {@link com.selsaren.store.Types}), the class of its
 * values and its default value.
 */
public interface IFieldType {

  int getDataType();

  Class<?> getDataClass();

  /** @return the default value, null for a nullable type */
  Object getDefaultValue();

  void writeDefault(IWritableCell cell);

  boolean isNullable();

  boolean isArray();

  boolean isPrimitive();

  ExtendedContentType getContentType();

  boolean supportsEmptyString();
}
