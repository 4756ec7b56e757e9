/*
 * Keeps runtime settings in a concurrent map keyed by property, where setting a value of null
 * removes the entry. Typed getters read the raw object, turn it into text with toString and parse
 * it, so a value may be stored either as a String or as its boxed type. Defaults go through the
 * same parse. Required getters throw IllegalStateException when the key is absent.
 * snapshotRegistries copies the map so that closing the returned handle puts back exactly the
 * copied entries.
 */
package com.ixdaro.tech.core.internal.properties;

import com.ixdaro.tech.core.api.exceptions.IxdaRoRuntimeException;
import com.ixdaro.tech.core.api.properties.IIxdaRoProperty;
import com.ixdaro.tech.core.api.properties.IIxdaRoPropertyRegistry;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

public class IxdaRoPropertyRegistry implements IIxdaRoPropertyRegistry {

	/** Use ConcurrentHashMap to avoid thread safety issues */
	protected final Map<IIxdaRoProperty, Object> properties = new ConcurrentHashMap<>();

	/**
	 * Returns a read-only view of the live map, so later set and clear calls show through it.
	 */
	public Map<IIxdaRoProperty, Object>  getProperties(){
		return Collections.unmodifiableMap(properties);
	}

	// ----------- Registry Logic -----------
	@Override
	public void set (IIxdaRoProperty prop, Object value){
		// ConcurrentHashMap cannot hold null values, so a null value means the setting is removed.
		if(value == null) {
			clear(prop);
		}else {
			try {
				properties.put(prop,value);

			}catch(Exception e) {
				throw new IxdaRoRuntimeException("Could not set the following Property :"
						+prop.getKey()+
						" as a "+value.getClass()+
						" with the value :["+value+"]", e);
			}
		}
	}
	@Override
	public void clear(IIxdaRoProperty prop) {
		try {
			properties.remove(prop);
		} catch(Exception e) {
			throw new IxdaRoRuntimeException("Could not clear the following Property :"
					+prop.getKey()+"  from the registry.", e);
		}

	}

	protected Object doGetProperty(IIxdaRoProperty prop, Object defaultValue) {
		return properties.getOrDefault(prop, defaultValue);
	}
	protected Object doGetRequiredProperty(IIxdaRoProperty prop) throws IllegalStateException {
		final Object res = properties.get(prop);
		// A null here can only mean the key is absent, because the map never stores nulls.
		if(res != null) {
			return res;
		}
		else
			throw new IllegalStateException("Required Property "+prop.toString() + " is not set up.");
	}

	@Override
	public String getString(IIxdaRoProperty prop, String defaultValue){
		// Passing null as the default lets Objects.toString return defaultValue when the key is
		// absent.
		return Objects.toString(doGetProperty(prop, null), defaultValue);
	}
	@Override
	public String getRequiredString(IIxdaRoProperty prop) {
		return doGetRequiredProperty(prop).toString();
	}

	@Override
	public boolean getBoolean(IIxdaRoProperty prop, boolean defaultValue) {
		// parseBoolean is lenient: any text other than true, ignoring case, such as "yes", gives
		// false rather than an error.
		return Boolean.parseBoolean(doGetProperty(prop, defaultValue).toString());
	}
	@Override
	public boolean getRequiredBoolean(IIxdaRoProperty prop) throws IllegalStateException {
		return Boolean.parseBoolean(doGetRequiredProperty(prop).toString());
	}

	@Override
	public int getInteger(IIxdaRoProperty prop, int defaultValue) {
		// A stored "12" gives 12, while text that is not an integer throws NumberFormatException.
		return Integer.parseInt(doGetProperty(prop, defaultValue).toString());
	}
	@Override
	public int getRequiredInteger(IIxdaRoProperty prop) throws IllegalStateException {
		return Integer.parseInt(doGetRequiredProperty(prop).toString());
	}

	@Override
	public double getDouble(IIxdaRoProperty prop, double defaultValue) {
		return Double.parseDouble(doGetProperty(prop, defaultValue).toString());
	}
	@Override
	public double getRequiredDouble(IIxdaRoProperty prop) throws IllegalStateException {
		return Double.parseDouble(doGetRequiredProperty(prop).toString());
	}

	@Override
	public long getLong(IIxdaRoProperty prop, long defaultValue) {
		return Long.parseLong(doGetProperty(prop, defaultValue).toString());
	}
	@Override
	public long getRequiredLong(IIxdaRoProperty prop) throws IllegalStateException {
		return Long.parseLong(doGetRequiredProperty(prop).toString());
	}


	/**
	 * Takes a copy of the current properties.
	 *
	 * @return a handle that, when closed, restores the properties to the copied state
	 */
	public AutoCloseable snapshotRegistries() {
		final Map<IIxdaRoProperty, Object> props = new HashMap<>(properties);

		return () -> {
			// Clearing first drops properties added after the snapshot, so closing restores
			// exactly the copied set.
			properties.clear();
			properties.putAll(props);
		};

	}

}
