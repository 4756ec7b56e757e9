package com.selsaren.util.impl;

import java.lang.reflect.Field;

import sun.misc.Unsafe;

/**
 * Access to {@link Unsafe}.
 */
public final class UnsafeUtil {

	private static final Unsafe UNSAFE;
	static {
		try {
			final Field f = Unsafe.class.getDeclaredField("theUnsafe");
			f.setAccessible(true);
			UNSAFE = (Unsafe) f.get(null);
		} catch (ReflectiveOperationException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	private UnsafeUtil() {}

	/** @return the smallest order such that {@code 1 << order >= n} (16 gives 4, 17 gives 5) */
	public static int getOrder(final int n) {
		return n <= 1 ? 0 : Integer.SIZE - Integer.numberOfLeadingZeros(n - 1);
	}

	/** @return the offset of the named field of the class */
	public static long getFieldOffset(final Class<?> clazz, final String fieldName) {
		try {
			return UNSAFE.objectFieldOffset(clazz.getDeclaredField(fieldName));
		} catch (NoSuchFieldException e) {
			throw new IllegalArgumentException("No field " + fieldName + " in " + clazz.getName(), e);
		}
	}

	public static boolean compareAndSwapInt(final Object o, final long offset, final int expected, final int value) {
		return UNSAFE.compareAndSwapInt(o, offset, expected, value);
	}

	/** @return the long at the offset of the object, 0 for a null object */
	public static long getLongVolatile(final Object o, final long offset) {
		return o == null ? 0L : UNSAFE.getLongVolatile(o, offset);
	}
}
