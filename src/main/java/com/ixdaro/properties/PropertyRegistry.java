package com.ixdaro.properties;

import com.ixdaro.tech.core.api.properties.IIxdaRoProperty;
import com.ixdaro.tech.core.internal.properties.IxdaRoPropertyRegistry;

/**
 * Static access to the properties: the value set in the shared registry, else the JVM system
 * property of the same key, else the caller's default.
 */
public final class PropertyRegistry {

	private static final IxdaRoPropertyRegistry REGISTRY = new IxdaRoPropertyRegistry();

	private PropertyRegistry() {}

	/**
	 * @return the registry shared by the whole program
	 */
	public static IxdaRoPropertyRegistry getRegistry() {
		return REGISTRY;
	}

	/**
	 * @return the value of the property, or null when it is unset
	 */
	public static String getString(final IIxdaRoProperty property) {
		return REGISTRY.getString(property, System.getProperty(property.getKey()));
	}

	public static int getInteger(final IIxdaRoProperty property, final int defaultValue) {
		final String value = getString(property);
		return value == null ? defaultValue : Integer.parseInt(value);
	}

	public static double getDouble(final IIxdaRoProperty property, final double defaultValue) {
		final String value = getString(property);
		return value == null ? defaultValue : Double.parseDouble(value);
	}
}
