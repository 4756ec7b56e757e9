package com.ixdaro.database.sql.internal.jdbc.query;

import com.ixdaro.tech.jdbc.internal.types.ExternalFieldDescriptor;
import com.ixdaro.type.IFieldType;

/** Gives the field type of an external JDBC column. */
public interface IJdbcTypeMatcher {

  IFieldType matchType(ExternalFieldDescriptor externalFieldDesc);
}
