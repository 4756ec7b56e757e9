package com.selsaren.store;

import com.ixdaro.tech.core.internal.util.ClassUtil;

/**
 * Data types, as ints: a content type (bits 4 to 7) and flags.
 * <p>
 * Content types: 0 boolean, 48 int, 64 long, 80 float, 96 double, 128 object, 144 string. The physical type is the
 * content type, or 48 (int positions) for a dictionarized type.
 */
public final class Types {

	/** Set on types that accept null. */
	public static final int TYPE_NULLABLE_FLAG = 1;
	/** Set on types of boolean and number values (not arrays). */
	public static final int TYPE_PRIMITIVE_FLAG = 2;
	/** Set on array types. */
	public static final int TYPE_ARRAY_FLAG = 4;
	/** Set on types whose values are stored as positions in a dictionary. */
	public static final int TYPE_DICTIONARY_FLAG = 8;
	/** Set on string and object types that accept the empty string. */
	public static final int TYPE_STRING_SUPPORT_EMPTY_FLAG = 256;

	private static final int CONTENT_MASK = 0xF0;
	public static final int BOOLEAN = 0, INT = 48, LONG = 64, FLOAT = 80, DOUBLE = 96, OBJECT = 128, STRING = 144;

	public static final int TYPE_BOOLEAN = BOOLEAN | TYPE_PRIMITIVE_FLAG;
	public static final int TYPE_BOOLEAN_NULLABLE = TYPE_BOOLEAN | TYPE_NULLABLE_FLAG;
	public static final int TYPE_INT = INT | TYPE_PRIMITIVE_FLAG;
	public static final int TYPE_INT_NULLABLE = TYPE_INT | TYPE_NULLABLE_FLAG;
	public static final int TYPE_LONG = LONG | TYPE_PRIMITIVE_FLAG;
	public static final int TYPE_LONG_NULLABLE = TYPE_LONG | TYPE_NULLABLE_FLAG;
	public static final int TYPE_FLOAT = FLOAT | TYPE_PRIMITIVE_FLAG;
	public static final int TYPE_FLOAT_NULLABLE = TYPE_FLOAT | TYPE_NULLABLE_FLAG;
	public static final int TYPE_DOUBLE = DOUBLE | TYPE_PRIMITIVE_FLAG;
	public static final int TYPE_DOUBLE_NULLABLE = TYPE_DOUBLE | TYPE_NULLABLE_FLAG;
	/** The nullable object type. */
	public static final int TYPE_OBJECT = OBJECT | TYPE_STRING_SUPPORT_EMPTY_FLAG | TYPE_NULLABLE_FLAG;
	public static final int TYPE_OBJECT_NOT_NULLABLE = OBJECT | TYPE_STRING_SUPPORT_EMPTY_FLAG;
	public static final int TYPE_STRING = STRING | TYPE_STRING_SUPPORT_EMPTY_FLAG;
	public static final int TYPE_STRING_NULLABLE = TYPE_STRING | TYPE_NULLABLE_FLAG;

	private Types() {}

	public static int getContentType(final int type) {
		return type & CONTENT_MASK;
	}

	public static int getPhysicalType(final int type) {
		return isDictionary(type) ? INT : getContentType(type);
	}

	public static boolean isNullable(final int type) {
		return (type & TYPE_NULLABLE_FLAG) != 0;
	}

	public static boolean isPrimitive(final int type) {
		return (type & TYPE_PRIMITIVE_FLAG) != 0;
	}

	public static boolean isArray(final int type) {
		return (type & TYPE_ARRAY_FLAG) != 0;
	}

	public static boolean isDictionary(final int type) {
		return (type & TYPE_DICTIONARY_FLAG) != 0;
	}

	/** @return true for the number arrays, which are stored as vectors by a vector allocator */
	public static boolean isOffHeapVector(final int type) {
		final int content = getContentType(type);
		return isArray(type) && content >= INT && content <= DOUBLE;
	}

	public static boolean canBeString(final int type) {
		final int content = getContentType(type);
		return content == OBJECT || content == STRING;
	}

	public static boolean supportEmptyString(final int type) {
		return (type & TYPE_STRING_SUPPORT_EMPTY_FLAG) != 0;
	}

	public static int rejectEmptyString(final int type) {
		return type & ~TYPE_STRING_SUPPORT_EMPTY_FLAG;
	}

	public static int dictionarize(final int type) {
		return type | TYPE_DICTIONARY_FLAG;
	}

	public static int undictionarize(final int type) {
		return type & ~TYPE_DICTIONARY_FLAG;
	}

	public static int setNullable(final int type) {
		return type | TYPE_NULLABLE_FLAG;
	}

	public static int setNonNullable(final int type) {
		return type & ~TYPE_NULLABLE_FLAG;
	}

	/** @return the class of the values of the type: a primitive class for boolean and numbers */
	public static Class<?> getTypeClass(final int type) {
		final boolean array = isArray(type);
		switch (getContentType(type)) {
		case BOOLEAN:
			return array ? boolean[].class : boolean.class;
		case INT:
			return array ? int[].class : int.class;
		case LONG:
			return array ? long[].class : long.class;
		case FLOAT:
			return array ? float[].class : float.class;
		case DOUBLE:
			return array ? double[].class : double.class;
		case STRING:
			return array ? String[].class : String.class;
		default:
			return array ? Object[].class : Object.class;
		}
	}

	/**
	 * Checks that a value can be held by a type.
	 *
	 * @throws IllegalArgumentException if it cannot
	 */
	public static void validateValueType(final String context, final String name, final Object value,
			final int type) {
		final String error;
		if (value == null) {
			error = isNullable(type) ? null : "null is not accepted";
		} else {
			error = ClassUtil.primitiveToWrapper(getTypeClass(type)).isInstance(value) ? null : "a " + value.getClass().getName() + " is not accepted";
		}
		if (error != null) {
			throw new IllegalArgumentException(
					context + ": " + name + " of type " + toString(type) + " holds " + value + ", " + error);
		}
	}

	/** @return a readable form of the type, such as "nullable long" or "dictionary string array" */
	public static String toString(final int type) {
		final StringBuilder sb = new StringBuilder();
		if (isDictionary(type)) {
			sb.append("dictionary ");
		}
		if (isNullable(type)) {
			sb.append("nullable ");
		}
		switch (getContentType(type)) {
		case BOOLEAN:
			sb.append("boolean");
			break;
		case INT:
			sb.append("int");
			break;
		case LONG:
			sb.append("long");
			break;
		case FLOAT:
			sb.append("float");
			break;
		case DOUBLE:
			sb.append("double");
			break;
		case OBJECT:
			sb.append("object");
			break;
		case STRING:
			sb.append("string");
			break;
		default:
			sb.append("unknown(").append(getContentType(type)).append(')');
		}
		if (isArray(type)) {
			sb.append(" array");
		}
		return sb.toString();
	}
}
