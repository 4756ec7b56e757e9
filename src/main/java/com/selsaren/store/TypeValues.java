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
		case 0:
			return Boolean.FALSE;
		case 48:
			return 0;
		case 64:
			return 0L;
		case 80:
			return 0f;
		case 96:
			return 0d;
		case 144:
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
