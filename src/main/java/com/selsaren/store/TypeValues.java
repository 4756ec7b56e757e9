package com.selsaren.store;

import com.ixdaro.type.IFieldType;

/**
 * Global default values of the types.
 */
public final class TypeValues {

	/** Global default of the non-nullable strings. */
	public static final String DEFAULT_STRING = "N/A";

	private TypeValues() {}

	/** @return the global default value of the content type of the type, null for objects and arrays */
	public static Object getGlobalDefaultValue(final int type) {
		if (Types.isArray(type)) {
			return null;
		}
		switch (Types.getContentType(type)) {
		case Types.BOOLEAN:
			return Boolean.FALSE;
		case Types.INT:
			return 0;
		case Types.LONG:
			return 0L;
		case Types.FLOAT:
			return 0f;
		case Types.DOUBLE:
			return 0d;
		case Types.STRING:
			return DEFAULT_STRING;
		default:
			return null;
		}
	}

	/** @return the global default value of the data type of the field type */
	public static Object getGlobalDefaultValue(final IFieldType type) {
		return getGlobalDefaultValue(type.getDataType());
	}
}
