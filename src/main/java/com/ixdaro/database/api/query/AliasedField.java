package com.ixdaro.database.api.query;

import com.ixdaro.database.api.schema.FieldPath;

import lombok.Value;

/** A field of a query, with the alias naming it in the result. */
@Value
public class AliasedField {

  FieldPath field;

  String alias;
}
