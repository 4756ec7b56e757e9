package com.selsaren.util.impl;

import java.lang.reflect.Array;

/** Utilities on arrays. */
public class QfsArrays {

	private QfsArrays() {}

	/** Creates an array of a generic type, its runtime component type being {@code componentType}. */
	@SuppressWarnings("unchecked")
	public static <T> T[] genericArray(final Class<?> componentType, final int length) {
		return (T[]) Array.newInstance(componentType, length);
	}
}
