package com.ixdaro.type;

import com.ixdaro.annotations.InternalApi;
import com.ixdaro.tech.core.api.exceptions.IxdaRoRuntimeException;
import com.ixdaro.tech.core.internal.util.ClassUtil;
import com.ixdaro.util.cells.IReadableCell;
import com.ixdaro.util.cells.IWritableCell;
import com.ixdaro.util.cells.impl.BooleanCell;
import com.ixdaro.util.cells.impl.DoubleCell;
import com.ixdaro.util.cells.impl.FloatCell;
import com.ixdaro.util.cells.impl.IntegerCell;
import com.ixdaro.util.cells.impl.LongCell;
import com.ixdaro.util.cells.impl.MultiTypeCell;
import com.ixdaro.util.cells.impl.StringCell;
import com.selsaren.store.ExtendedContentType;
import com.selsaren.store.TypeValues;
import com.selsaren.store.Types;

import java.util.Map;
import java.util.Objects;
import java.util.function.Function;

import lombok.NonNull;

/**
 * Implementation of {@link IFieldType}.
 *
 */
@SuppressWarnings("javadoc")
public final class FieldType implements IFieldType {

	/** @see Types */
	private final int dataType;

	/** @see Types */
	private final Class<?> dataClass;

	/** Default value of this type */
	private final IReadableCell defaultValueHolder;

	/** Map used to select the correct cell class based on the data class of a field. */
	private static final Map<Class<?>, Function<Object, IReadableCell>> CELL_BUILDERS = Map
			.of(boolean.class, value -> BooleanCell.of(((boolean) value)),
				int.class, value -> IntegerCell.of(((int) value)),
				long.class, value -> LongCell.of(((long) value)),
				float.class, value -> FloatCell.of(((float) value)),
				double.class, value -> DoubleCell.of(((double) value)),
				String.class, value -> StringCell.of((String) value));

	/**
	 * No consistency check is done here. Every constructor call goes through safeType or
	 * unsafeType.
	 */
	private FieldType(final int dataType, final Class<?> dataClass, @NonNull final IReadableCell defaultValue) {
		this.dataType = dataType;
		this.dataClass = dataClass;
		this.defaultValueHolder = defaultValue;
	}

	/**
	 * Checks that the params used to build the type are consistent with each other.
	 *
	 * @param dataType The {@link Types data type} of the field.
	 * @param dataClass The {@link Types data class} of the field.
	 * @param defaultValue The default value of the field. Could be null.
	 *
	 * @throws IllegalArgumentException if the params are inconsistent with each other.
	 *
	 * @since 6.0.8
	 */
	@InternalApi(since = "6.0.8")
	public static void checkConsistency(final int dataType, final Class<?> dataClass, final Object defaultValue) {
		// check nullability consistency
		checkNullConsistency(dataType, defaultValue);
		// Object content types accept a default of any class, so only the nullability and
		// empty-string rules apply to them.
		if(ExtendedContentType.fromType(dataType) != ExtendedContentType.OBJECT) {
			// check data type consistency
			checkTypeConsistency(dataClass, defaultValue);
		}
		// check empty string consistency
		checkEmptyStringConsistency(dataType, defaultValue);
	}

	/**
	 * Checks the nullability consistency.
	 *
	 * @param dataType the data type.
	 * @param defaultValue a default value.
	 *
	 * @throws IllegalArgumentException if the given data type is nullable but the value is not null,
	 * or if the data type is not nullable but the value is null.
	 */
	static void checkNullConsistency(final int dataType, final Object defaultValue) {
		// The rule is that a type is nullable exactly when its default is null. Nullable types
		// never hold a default, and non-nullable types always need one.
		if(defaultValue == null) {
			if(!Types.isNullable(dataType)) {
				throw new IllegalArgumentException("Cannot define a null default value for a non-nullable type.");
			}
		}
		else if(Types.isNullable(dataType)) {
			throw new IllegalArgumentException("Cannot define a non-null default value for a nullable type.");
		}
	}

	/**
	 * Checks the data-class consistency.
	 *
	 * @param dataClass a data class.
	 * @param defaultValue a default value
	 *
	 * @throws IllegalArgumentException  if the data class of the given value does not match the type of the field.
	 */
	static void checkTypeConsistency(final Class<?> dataClass, final Object defaultValue) {
		// A default passed as Object is always boxed, so it is compared against the wrapper of a
		// primitive data class rather than the primitive class itself.
		final Class<?> wrapperClass = ClassUtil.primitiveToWrapper(dataClass);
		if(defaultValue != null && !wrapperClass.isAssignableFrom(defaultValue.getClass())) {
			throw new IllegalArgumentException(
				"Type " + dataClass.getName() + " configured with a default value of type " + defaultValue.getClass().getName());
		}
	}

	/**
	 * Checks that the empty string rejection or support on type is consistent with the default value.
	 *
	 * @param dataType the data type.
	 * @param defaultValue a default value.
	 *
	 * @throws IllegalArgumentException if the empty string is not consistent with the default value.
	 */
	static void checkEmptyStringConsistency(final int dataType, final Object defaultValue) {
		// toString() is used, so a non-String Object default whose string form is empty is
		// rejected too.
		if(Types.canBeString(dataType)) {
			if(!Types.supportEmptyString(dataType)) {
				// check default value is not empty string:
				if(defaultValue != null && defaultValue.toString().isEmpty()) {
					throw new IllegalArgumentException("Type is configured to reject empty String but its default value is an empty String.");
				}
			}
		} else if(Types.supportEmptyString(dataType)) {
			// The empty-string flag is only meaningful for types that can hold a String.
			throw new IllegalArgumentException("Type is configured to support empty String but is not of type String or Object.");
		}
	}

	/** {@inheritDoc} */
	@Override
	public Object getDefaultValue() {
		return defaultValueHolder.read();
	}

	/** {@inheritDoc} */
	@Override
	public void writeDefault(IWritableCell cell) {
		defaultValueHolder.copyInto(cell);
	}

	/**
	 * @return <code>true</code> if this type is nullable, <code>false</code> if this type is non-nullable
	 *
	 * @see Types#TYPE_NULLABLE_FLAG
	 */
	@Override
	public boolean isNullable() {
		return Types.isNullable(dataType);
	}

	/** @see Types#TYPE_ARRAY_FLAG */
	@Override
	public boolean isArray() {
		return Types.isArray(dataType);
	}

	/** @see Types#TYPE_PRIMITIVE_FLAG */
	@Override
	public boolean isPrimitive() {
		return Types.isPrimitive(dataType);
	}

	/** @see ExtendedContentType */
	@Override
	public ExtendedContentType getContentType() {
		return ExtendedContentType.fromType(dataType);
	}

	/** @see Types#TYPE_STRING_SUPPORT_EMPTY_FLAG */
	@Override
	public boolean supportsEmptyString() {
		return Types.supportEmptyString(dataType);
	}

	// Primitive types
	/** Build a non-nullable integer type with the given default value. */
	public static FieldType ofInt(final int defaultValue) {
		// The primitive factories all run the same checks. A non-nullable constant that carried
		// the nullable flag would throw here.
		return safeType(Types.TYPE_INT, int.class, IntegerCell.of(defaultValue));
	}

	/** Build a nullable integer type with no default value. */
	public static FieldType nullableInt() {
		return safeType(Types.TYPE_INT_NULLABLE, int.class, IntegerCell.empty());
	}

	/** Build a non-nullable long type with the given default value. */
	public static FieldType ofLong(final long defaultValue) {
		return safeType(Types.TYPE_LONG, long.class, LongCell.of(defaultValue));
	}

	/** Build a nullable long type with no default value. */
	public static FieldType nullableLong() {
		return safeType(Types.TYPE_LONG_NULLABLE, long.class, LongCell.empty());
	}

	/** Build a non-nullable float type with the given default value. */
	public static FieldType ofFloat(final float defaultValue) {
		return safeType(Types.TYPE_FLOAT, float.class, FloatCell.of(defaultValue));
	}

	/** Build a nullable float type with no default value. */
	public static FieldType nullableFloat() {
		return safeType(Types.TYPE_FLOAT_NULLABLE, float.class, FloatCell.empty());
	}

	/** Build a non-nullable double type with the given default value. */
	public static FieldType ofDouble(final double defaultValue) {
		return safeType(Types.TYPE_DOUBLE, double.class, DoubleCell.of(defaultValue));
	}

	/** Build a nullable double type with no default value. */
	public static FieldType nullableDouble() {
		return safeType(Types.TYPE_DOUBLE_NULLABLE, double.class, DoubleCell.empty());
	}

	/** Build a non-nullable boolean type with the given default value. */
	public static FieldType ofBoolean(final boolean defaultValue) {
		return safeType(Types.TYPE_BOOLEAN, boolean.class, BooleanCell.of(defaultValue));
	}

	/**
	 * Build a nullable boolean type with no default value.
	 */
	public static FieldType nullableBoolean() {
		return safeType(Types.TYPE_BOOLEAN_NULLABLE, boolean.class, BooleanCell.empty());
	}

	/** Build a string type with the given default value. */
	public static FieldType ofString(final String defaultValue) {
		// An empty default is accepted only if TYPE_STRING supports empty strings (see
		// checkEmptyStringConsistency).
		return safeType(Types.TYPE_STRING, String.class, StringCell.of(defaultValue));
	}

	/** Build a nullable string type with no default value. */
	public static FieldType nullableString() {
		return safeType(Types.TYPE_STRING_NULLABLE, String.class, StringCell.empty());
	}

	/**
	 * Build a non-nullable generic type holding the given value.
	 *
	 */
	public static FieldType ofAny(@NonNull final Object defaultValue) {
		// A null argument is rejected by @NonNull before any type check runs.
		return safeType(Types.TYPE_OBJECT_NOT_NULLABLE, Object.class, MultiTypeCell.of(defaultValue));
	}

	/**
	 * Build a nullable generic type with no default value.
	 *
	 */
	public static FieldType nullableAny() {
		// TYPE_OBJECT is the nullable object variant, paired with an empty cell. The non-nullable
		// one is TYPE_OBJECT_NOT_NULLABLE.
		return safeType(Types.TYPE_OBJECT, Object.class, MultiTypeCell.empty());
	}

	// Custom types
	/** Build a type after checking the consistency of its data type, data class and default value. */
	public static FieldType of(final int dataType, @NonNull final Class<?> dataClass, final Object defaultValue) {
		checkConsistency(dataType, dataClass, defaultValue);
		// The raw value is checked first. The cell is then chosen by createValueHolder from the
		// data class.
		return unsafeType(dataType, dataClass, defaultValue);
	}

	/**
	 * Build a nullable type with no default value.
	 *
	 * @param dataType
	 * 		the data type
	 * @param dataClass
	 * 		the class of the data
	 */
	public static FieldType nullable(final int dataType, @NonNull final Class<?> dataClass) {
		// This only works for a dataType carrying the nullable flag; otherwise
		// checkNullConsistency rejects the empty default.
		return safeType(dataType, dataClass, MultiTypeCell.empty());
	}

	/**
	 * Create a {@link FieldType} using a {@link IReadableCell} as a default value, after checking its consistency
	 * with the given data type and data class.
	 *
	 * @param dataType
	 * 		the data type of the data.
	 * @param dataClass
	 * 		the data class of the new type.
	 * @param defaultValueHolder
	 * 		the readable cell holding the default value of the data.
	 *
	 * @return a new type with the given value as the default value.
	 */
	private static FieldType safeType(final int dataType, final Class<?> dataClass, @NonNull final IReadableCell defaultValueHolder) {
		// The check runs on the value read back from the cell, which is the same value that
		// getDefaultValue will later return.
		checkConsistency(dataType, dataClass, defaultValueHolder.read());
		return new FieldType(dataType, dataClass, defaultValueHolder);
	}

	/**
	 * Create a {@link FieldType} <strong>without checking the consistency</strong> of its various fields.
	 *
	 * <p> This can result in a badly typed field. Use with caution, and only when you are certain of the validity of
	 * the field. Use {@link #of(int, Class, Object)} (whose consistency is guaranteed) otherwise.
	 *
	 * @param dataType
	 *            The {@link Types data type} of the field.
	 * @param dataClass
	 *            The {@link Types data class} of the field.
	 * @param defaultValue
	 *            The default value of the field. Could be null.
	 * @return The built {@link FieldType}.
	 */
	public static FieldType unsafeType(
			final int dataType,
			final Class<?> dataClass,
			final Object defaultValue) {
		// This skips checkConsistency entirely, so mismatched flags, classes or defaults are
		// stored as given.
		return new FieldType(dataType, dataClass, createValueHolder(dataClass, defaultValue));
	}

	/** Create specialized cell of {@code dataClass} containing {@code value}. */
	private static IReadableCell createValueHolder(final Class<?> dataClass, final Object value) {
		// A null value always gets an empty multi-type cell. This keeps null away from the
		// unboxing casts in CELL_BUILDERS.
		if (value == null) {
			return MultiTypeCell.empty();
		}
		// Only primitive classes and String have a dedicated cell. For example, int.class with 5
		// gives an IntegerCell, while Integer.class with 5 gives a MultiTypeCell. A Long passed
		// for int.class throws ClassCastException from the cast.
		return CELL_BUILDERS.getOrDefault(dataClass, MultiTypeCell::of).apply(value);
	}

	/**
	 * Converts a type without default value to an equivalent {@link FieldType} type.
	 * If the input type is not {@link Types#isNullable(int) nullable}, uses the existing {@link TypeValues global default value}
	 * as default value.
	 */
	public static IFieldType getEquivalentFieldType(final int type) {
		// Nullable types get a null default, as checkNullConsistency requires. Non-nullable types
		// take the global default.
		return getEquivalentFieldType(
				type,
				Types.getTypeClass(type),
				Types.isNullable(type) ? null : TypeValues.getGlobalDefaultValue(type));
	}

	/**
	 * Provides an equivalent {@link FieldType} for the given type, while setting a new default value.
	 *
	 * @param type
	 * 		the data type of the data.
	 * @param defaultValue
	 * 		the default value of the new type.
	 *
	 * @return the {@link FieldType} equivalent to the given type, using {@code defaultValue} as its default value.
	 */
	public static IFieldType getEquivalentFieldType(final int type, final Object defaultValue) {
		return getEquivalentFieldType(type, Types.getTypeClass(type), defaultValue);
	}

	/**
	 * Provides an equivalent {@link FieldType} for the given type, while setting a new data class and default value.
	 *
	 * @param type
	 * 		the data type of the data.
	 * @param dataClass
	 * 		the data class of the new type.
	 * @param defaultValue
	 * 		the default value of the new type.
	 *
	 * @return the {@link FieldType} equivalent to the given type, setting its data class to {@code dataClass} and using
	 * {@code defaultValue} as its default value.
	 */
	public static IFieldType getEquivalentFieldType(final int type, @NonNull final Class<?> dataClass,
			final Object defaultValue) {
		// For nullable types the defaultValue argument is ignored.
		if (Types.isNullable(type)) {
			return nullable(type, dataClass);
		} else if (ExtendedContentType.fromType(type) == ExtendedContentType.OBJECT || Types.isArray(type)) {
			// Object types and arrays allow for any value, and do not enforce that the value is consistent with the chosen data class.
			return unsafeType(type, dataClass, defaultValue);
		} else {
			// This is the checked path, so an inconsistent default throws
			// IllegalArgumentException.
			return of(type, dataClass, defaultValue);
		}
	}

	public static IFieldType dictionarize(final IFieldType type) {
		// The data class and default are kept, and the result is re-checked against the
		// dictionarized type.
		return of(Types.dictionarize(type.getDataType()),
				type.getDataClass(),
				type.getDefaultValue());
	}


	/**
	 * Provides an equivalent {@link FieldType} for the given type, with reject empty string set.
	 *
	 * @param type
	 * 		the data type of the data.
	 *
	 * @return the {@link FieldType} equivalent to the given type, setting it to reject empty string.
	 */
	public static IFieldType rejectEmptyString(final IFieldType type) {
		if(!Types.canBeString(type.getDataType())) {
			throw new IllegalArgumentException("Cannot reject empty string on a non String or Object field.");
		}
		// A type that already rejects empty strings is returned as the same instance. Otherwise
		// the re-check through of throws if the current default is "".
		if (type.supportsEmptyString()) {
			return of(Types.rejectEmptyString(type.getDataType()),
					type.getDataClass(),
					type.getDefaultValue());
		}
		return type;
	}

	/**
	 * Provides an equivalent {@link FieldType} for the given type, set to nullable.
	 *
	 * @param fieldType
	 * 		the data type of the data.
	 *
	 * @return the {@link FieldType} equivalent to the given type, setting it to nullable.
	 */
	public static IFieldType setNullable(final IFieldType fieldType) {
		if(fieldType.isNullable()) {
			return fieldType;
		}
		// The existing default is dropped, because nullable types hold none.
		return nullable(Types.setNullable(fieldType.getDataType()),
				fieldType.getDataClass());
	}

	/**
	 * Provides an equivalent {@link FieldType} for the given type, set to not nullable.
	 *
	 * @param fieldType
	 * 		the data type of the data.
	 *
	 * @return the {@link FieldType} equivalent to the given type, setting it to not nullable.
	 */
	public static IFieldType setNonNullable(final IFieldType fieldType) {
		if(!fieldType.isNullable()) {
			return fieldType;
		}
		// Arrays are refused before any default lookup happens.
		if(fieldType.isArray()) {
			throw new IxdaRoRuntimeException("Cannot make an array type non-nullable. Field Type: " + fieldType);
		}
		// The previous default cannot be reused, since a nullable type holds none, so the type's
		// global default is used instead.
		final Object defaultValue = TypeValues.getGlobalDefaultValue(fieldType);
		if(defaultValue == null) {
			throw new IxdaRoRuntimeException("Cannot use global default value configured for this type because it is null. Field type: " + fieldType);
		}
		return of(Types.setNonNullable(fieldType.getDataType()),
				fieldType.getDataClass(),
			defaultValue);
	}

	/**
	 * Gets the corresponding array field type.
	 *
	 * @param fieldType The type of the field of the inner arrays.
	 * @return The type of the outer array.
	 */
	public static IFieldType toArray(final IFieldType fieldType) {
		if(fieldType.isArray()) {
			return fieldType;
		}
		// Nullability and default are not carried over. A nullable int becomes INT_ARRAY, and any
		// content type not listed becomes OBJECT_ARRAY.
		switch (fieldType.getContentType()) {
			case INTEGER:
				return StandardTypes.INT_ARRAY;
			case LONG:
				return StandardTypes.LONG_ARRAY;
			case FLOAT:
				return StandardTypes.FLOAT_ARRAY;
			case DOUBLE:
				return StandardTypes.DOUBLE_ARRAY;
			case STRING:
				return StandardTypes.STRING_ARRAY;
			case BOOLEAN:
				return StandardTypes.BOOLEAN_ARRAY;
			case OBJECT:
			default:
				return StandardTypes.OBJECT_ARRAY;
		}
	}

	/**
	 * Resolves the standard type matching the inner type of the given array type.
	 *
	 * @param fieldType The type of the field.
	 * @return The standard type of the resolved array's inner type.
	 */
	public static IFieldType resolveArrayInnerType(final IFieldType fieldType) {
		// The result is always the non-nullable standard type for the inner content type.
		final ExtendedContentType contentType = fieldType.getContentType().resolveArrayInnerType();
		switch (contentType) {
			case INTEGER:
				return StandardTypes.INTEGER;
			case LONG:
				return StandardTypes.LONG;
			case FLOAT:
				return StandardTypes.FLOAT;
			case DOUBLE:
				return StandardTypes.DOUBLE;
			case STRING:
				return StandardTypes.STRING;
			case BOOLEAN:
				return StandardTypes.BOOLEAN;
			case OBJECT:
			default:
				return StandardTypes.OBJECT;
		}
	}


	@Override
	public String toString() {
		return getClass().getSimpleName()
				+ "(dataType=" + dataType + " -> " + Types.toString(dataType)
				+ ", dataClass=" + dataClass
				+ ", defaultValueHolder=" + defaultValueHolder
				+ ")";
	}

	/** Two types are equal when their data classes, data types and default values are equal. */
	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final FieldType other = (FieldType) obj;
		// Defaults are compared by the values read from their holders, so types built with
		// different cell classes but equal defaults are equal.
		return Objects.equals(dataClass, other.dataClass) && dataType == other.dataType
				&& Objects.equals(defaultValueHolder.read(), other.defaultValueHolder.read());
	}

	@Override
	public int hashCode() {
		// This uses the same three components as equals, so equal types always hash alike.
		return Objects.hash(dataClass, dataType, defaultValueHolder.read());
	}

	@Override
	public int getDataType() {
		return dataType;
	}

	@Override
	public Class<?> getDataClass() {
		return dataClass;
	}

}
