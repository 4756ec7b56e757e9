package com.ixdaro.database.sql.internal.jdbc.query;

import com.ixdaro.tech.jdbc.internal.types.ExternalFieldDescriptor;
import com.ixdaro.tech.jdbc.internal.types.TypeMatcher;
import com.ixdaro.type.IFieldType;

import jakarta.annotation.Nullable;

import java.sql.JDBCType;
import java.util.function.Function;

/** Matches ARRAY columns with the given matcher, other columns as scalars. */
public class GenericJdbcTypeMatcher implements IJdbcTypeMatcher {

  /** Null when the database has no array type: ARRAY columns then go to the scalar matching. */
  @Nullable private final Function<ExternalFieldDescriptor, IFieldType> arrayTypeMatcher;

  public GenericJdbcTypeMatcher(
      @Nullable Function<ExternalFieldDescriptor, IFieldType> arrayTypeMatcher) {
    this.arrayTypeMatcher = arrayTypeMatcher;
  }

  @Override
  public IFieldType matchType(ExternalFieldDescriptor externalFieldDesc) {
    if (externalFieldDesc.getJdbcType() == JDBCType.ARRAY && arrayTypeMatcher != null) {
      return arrayTypeMatcher.apply(externalFieldDesc);
    }
    return matchScalarType(externalFieldDesc);
  }

  protected IFieldType matchScalarType(ExternalFieldDescriptor externalFieldDesc) {
    return TypeMatcher.inferScalarType(externalFieldDesc);
  }
}
