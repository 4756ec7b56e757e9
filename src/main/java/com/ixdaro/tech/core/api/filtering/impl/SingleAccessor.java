package com.ixdaro.tech.core.api.filtering.impl;

import com.ixdaro.tech.core.api.exceptions.IxdaRoException;
import com.ixdaro.tech.core.api.filtering.IAccessor;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * Accessor reading one named value of an object: the entry of a {@link Map}, else the value of its
 * getter, else the value of its field.
 *
 */
@EqualsAndHashCode
@ToString
public final class SingleAccessor implements IAccessor {

	private static final long serialVersionUID = 1L;

	/** Name of the value to read. */
	private final String fieldName;

	/**
	 * Constructor.
	 *
	 * @param fieldName name of the value to read
	 */
	public SingleAccessor(final String fieldName) {
		this.fieldName = fieldName;
	}

	@Override
	public Object getValue(final Object object) throws IxdaRoException {
		if (object instanceof Map) {
			final Map<?, ?> map = (Map<?, ?>) object;
			if (map.containsKey(this.fieldName)) {
				return map.get(this.fieldName);
			}
			throw new IxdaRoException("No entry " + this.fieldName + " in " + object);
		}
		try {
			final String suffix = Character.toUpperCase(this.fieldName.charAt(0)) + this.fieldName.substring(1);
			for (final String prefix : new String[] {"get", "is"}) {
				for (final Method m : object.getClass().getMethods()) {
					if (m.getName().equals(prefix + suffix) && m.getParameterCount() == 0) {
						m.setAccessible(true);
						return m.invoke(object);
					}
				}
			}
			for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
				for (final Field f : c.getDeclaredFields()) {
					if (f.getName().equals(this.fieldName)) {
						f.setAccessible(true);
						return f.get(object);
					}
				}
			}
		} catch (final ReflectiveOperationException | RuntimeException e) {
			throw new IxdaRoException("Cannot read " + this.fieldName + " of " + object, e);
		}
		throw new IxdaRoException("No field " + this.fieldName + " in " + object.getClass().getName());
	}
}
