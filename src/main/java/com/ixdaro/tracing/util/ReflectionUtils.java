package com.ixdaro.tracing.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.UndeclaredThrowableException;

/**
 * Reflection helpers.
 */
public final class ReflectionUtils {

	private ReflectionUtils() {
	}

	/**
	 * Finds a method without parameters, of any visibility, declared by the class or a superclass.
	 *
	 * @param clazz the class to search
	 * @param name the method name
	 * @return the method, or null if there is none
	 */
	public static Method findMethod(final Class<?> clazz, final String name) {
		for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
			for (final Method m : c.getDeclaredMethods()) {
				if (m.getName().equals(name) && m.getParameterCount() == 0) {
					return m;
				}
			}
		}
		return null;
	}

	/**
	 * @param method the method to make callable whatever its visibility
	 */
	public static void makeAccessible(final Method method) {
		method.setAccessible(true);
	}

	/**
	 * Invokes a method, throwing unchecked what it throws.
	 *
	 * @param method the method
	 * @param target the object to invoke it on
	 * @param args the arguments
	 * @return what the method returns
	 */
	public static Object invokeMethod(final Method method, final Object target, final Object... args) {
		try {
			return method.invoke(target, args);
		} catch (final InvocationTargetException e) {
			final Throwable cause = e.getCause();
			if (cause instanceof RuntimeException) {
				throw (RuntimeException) cause;
			}
			if (cause instanceof Error) {
				throw (Error) cause;
			}
			throw new UndeclaredThrowableException(cause);
		} catch (final IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}
}
