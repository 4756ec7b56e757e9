/*
 * Checks the FieldType factories and the StandardTypes constants. It also checks that a default
 * value not matching the data type is refused, and covers conversions between scalar, array,
 * nullable and dictionary forms.
 */
package com.ixdaro.type;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixdaro.tech.core.api.exceptions.IxdaRoRuntimeException;
import com.selsaren.store.ExtendedContentType;
import com.selsaren.store.Types;

import org.junit.jupiter.api.Test;

class FieldTypeTest {

  @Test
  void factoriesAndStandardTypes() {
    final FieldType five = FieldType.ofInt(5);
    assertEquals(5, five.getDefaultValue());
    assertTrue(five.isPrimitive());
    assertFalse(five.isNullable());
    assertEquals(ExtendedContentType.INTEGER, five.getContentType());
    // The equivalent field type of TYPE_LONG equals a long field whose default is 0.
    assertEquals(FieldType.ofLong(0L), FieldType.getEquivalentFieldType(Types.TYPE_LONG));
    assertEquals("N/A", StandardTypes.STRING.getDefaultValue());
    assertTrue(StandardTypes.INT_ARRAY.isArray() && StandardTypes.INT_ARRAY.isNullable());
    assertEquals(int[].class, StandardTypes.INT_ARRAY.getDataClass());
  }

  @Test
  void inconsistentDefaultsRefused() {
    // Defaults must fit the type: a long default for an int type is refused, as are a null default
    // for a non-nullable int and a nullable int type paired with the primitive int class.
    assertThrows(IllegalArgumentException.class, () -> FieldType.of(Types.TYPE_INT, int.class, 5L));
    assertThrows(IllegalArgumentException.class, () -> FieldType.of(Types.TYPE_INT, int.class, null));
    assertThrows(IllegalArgumentException.class, () -> FieldType.of(Types.TYPE_INT_NULLABLE, int.class, 1));
    // rejectEmptyString refuses a string type with an empty default, and also a non-string type
    // such as INTEGER.
    assertThrows(IllegalArgumentException.class, () -> FieldType.rejectEmptyString(FieldType.ofString("")));
    assertThrows(IllegalArgumentException.class, () -> FieldType.rejectEmptyString(StandardTypes.INTEGER));
  }

  @Test
  void conversions() {
    // Array conversion drops nullability, mapping a nullable int to INT_ARRAY, and falls back to
    // OBJECT_ARRAY for a local date.
    assertSame(StandardTypes.INT_ARRAY, FieldType.toArray(StandardTypes.NULLABLE_INTEGER));
    assertSame(StandardTypes.OBJECT_ARRAY, FieldType.toArray(StandardTypes.LOCAL_DATE));
    assertSame(StandardTypes.DOUBLE, FieldType.resolveArrayInnerType(StandardTypes.DOUBLE_ARRAY));
    assertEquals(FieldType.nullableInt(), FieldType.setNullable(StandardTypes.INTEGER));
    assertEquals(StandardTypes.LONG, FieldType.setNonNullable(StandardTypes.NULLABLE_LONG));
    // Making a type non-nullable is refused for an array type and for a nullable local date.
    assertThrows(IxdaRoRuntimeException.class, () -> FieldType.setNonNullable(StandardTypes.INT_ARRAY));
    assertThrows(IxdaRoRuntimeException.class, () -> FieldType.setNonNullable(StandardTypes.NULLABLE_LOCAL_DATE));
    // Dictionarizing marks the data type as a dictionary one while keeping the "N/A" default.
    final IFieldType dictionarized = FieldType.dictionarize(StandardTypes.STRING);
    assertTrue(Types.isDictionary(dictionarized.getDataType()));
    assertEquals("N/A", dictionarized.getDefaultValue());
  }
}
