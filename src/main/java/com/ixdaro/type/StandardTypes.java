/*
 * Holds shared IFieldType constants, built once as the class initialises. Each scalar gets a
 * non-nullable type with a fixed default and a nullable twin. Temporal types are non-nullable
 * objects whose defaults are based on the epoch. Array types are derived from scalar data types by
 * combining flags.
 */
package com.ixdaro.type;

import com.selsaren.store.TypeValues;
import com.selsaren.store.Types;

import java.sql.Timestamp;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;

/**
 * The common field types. A non-nullable type has the global default of its content (see
 * {@link TypeValues}), or the epoch for temporal types; arrays are nullable.
 */
public final class StandardTypes {

  private StandardTypes() {}

  /**
   * Non-nullable scalars get false, zero or the global default string as their default.
   */
  public static final IFieldType BOOLEAN = FieldType.ofBoolean(false);
  public static final IFieldType NULLABLE_BOOLEAN = FieldType.nullableBoolean();
  public static final IFieldType INTEGER = FieldType.ofInt(0);
  public static final IFieldType NULLABLE_INTEGER = FieldType.nullableInt();
  public static final IFieldType LONG = FieldType.ofLong(0L);
  public static final IFieldType NULLABLE_LONG = FieldType.nullableLong();
  public static final IFieldType FLOAT = FieldType.ofFloat(0f);
  public static final IFieldType NULLABLE_FLOAT = FieldType.nullableFloat();
  public static final IFieldType DOUBLE = FieldType.ofDouble(0d);
  public static final IFieldType NULLABLE_DOUBLE = FieldType.nullableDouble();
  public static final IFieldType STRING = FieldType.ofString(TypeValues.DEFAULT_STRING);
  public static final IFieldType NULLABLE_STRING = FieldType.nullableString();
  /**
   * OBJECT has no non-nullable counterpart, so its values may always be null.
   */
  public static final IFieldType OBJECT = FieldType.nullableAny();

  /**
   * LocalDate.EPOCH is 1970-01-01, and the non-nullable date types below default to that same day
   * at midnight.
   */
  public static final IFieldType LOCAL_DATE = temporal(LocalDate.class, LocalDate.EPOCH);
  /**
   * Nullable temporals use the plain object data type with their class and take no default.
   */
  public static final IFieldType NULLABLE_LOCAL_DATE = FieldType.nullable(Types.TYPE_OBJECT, LocalDate.class);
  public static final IFieldType LOCAL_TIME = temporal(LocalTime.class, LocalTime.MIDNIGHT);
  public static final IFieldType NULLABLE_LOCAL_TIME = FieldType.nullable(Types.TYPE_OBJECT, LocalTime.class);
  public static final IFieldType LOCAL_DATE_TIME =
      temporal(LocalDateTime.class, LocalDateTime.of(LocalDate.EPOCH, LocalTime.MIDNIGHT));
  public static final IFieldType NULLABLE_LOCAL_DATE_TIME =
      FieldType.nullable(Types.TYPE_OBJECT, LocalDateTime.class);
  /**
   * Instant.EPOCH at UTC gives 1970-01-01T00:00Z, with the offset as the zone.
   */
  public static final IFieldType ZONED_DATE_TIME =
      temporal(ZonedDateTime.class, Instant.EPOCH.atZone(ZoneOffset.UTC));
  public static final IFieldType NULLABLE_ZONED_DATE_TIME =
      FieldType.nullable(Types.TYPE_OBJECT, ZonedDateTime.class);
  /**
   * new Timestamp(0L) is the epoch instant, matching the other temporal defaults.
   */
  public static final IFieldType TIMESTAMP = temporal(Timestamp.class, new Timestamp(0L));
  public static final IFieldType NULLABLE_TIMESTAMP = FieldType.nullable(Types.TYPE_OBJECT, Timestamp.class);

  public static final IFieldType BOOLEAN_ARRAY = array(Types.TYPE_BOOLEAN);
  public static final IFieldType INT_ARRAY = array(Types.TYPE_INT);
  public static final IFieldType LONG_ARRAY = array(Types.TYPE_LONG);
  public static final IFieldType FLOAT_ARRAY = array(Types.TYPE_FLOAT);
  public static final IFieldType DOUBLE_ARRAY = array(Types.TYPE_DOUBLE);
  public static final IFieldType STRING_ARRAY = array(Types.TYPE_STRING);
  public static final IFieldType OBJECT_ARRAY = array(Types.TYPE_OBJECT);

  /**
   * The object data type marked not nullable is used with an explicit default, because such a type
   * cannot fall back to null.
   */
  private static IFieldType temporal(Class<?> dataClass, Object defaultValue) {
    return FieldType.of(Types.TYPE_OBJECT_NOT_NULLABLE, dataClass, defaultValue);
  }

  /** The nullable array type of the content of the scalar type. */
  private static IFieldType array(int scalarType) {
    // Reduces the scalar type to its content, then ORs in the array and nullable flags. FieldType
    // maps the combined code back to a field type, so array(Types.TYPE_INT) asks for a nullable
    // int array.
    return FieldType.getEquivalentFieldType(
        Types.getContentType(scalarType) | Types.TYPE_ARRAY_FLAG | Types.TYPE_NULLABLE_FLAG);
  }
}
