package com.ixdaro.tech.core.internal.util;

import com.ixdaro.tech.core.api.exceptions.IxdaRoRuntimeException;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.Enumeration;
import java.util.Properties;

/**
 * Various utilities for {@link Properties} manipulation.
 */
public class PropertiesUtil {

  private PropertiesUtil() {
    // Private constructor: utility class
  }

  /**
   * Returns a new clone of the provided {@link Properties properties} object.
   *
   * @param props {@link Properties} object to clone
   *
   * @return the copied {@link Properties}
   */
  public static Properties clone(Properties props) {
    if (props == null) {
      return null;
    }
    // propertyNames also yields names found only in the defaults chain. Those are flattened into
    // one fresh defaults object, so the clone does not share the source's defaults.
    Enumeration<?> propertyNames = props.propertyNames();
    Properties defaultProps = new Properties();
    while (propertyNames.hasMoreElements()) {
      final Object propName = propertyNames.nextElement();
      if (propName instanceof String name && !props.containsKey(propName)) {
        defaultProps.put(name, props.getProperty(name));
      }
    }
    final Properties clone = new Properties(defaultProps);
    // Direct entries become the clone's own, while inherited ones stay reachable only as defaults.
    // The entries themselves are shared references.
    clone.putAll(props);
    return clone;
  }

  /**
   * @return <code>true</code> if the resource was found on the CLASSPATH or on the file system.
   */
  public static boolean hasProperties(String propName) {
    return FileSystemUtils.hasResource(propName);
  }

  /**
   * Loads properties from the given properties file path.
   *
   * @throws IxdaRoRuntimeException if an I/O error occurs while reading the properties file
   */
  public static Properties loadProperties(String propertyFile)
          throws IxdaRoRuntimeException {
    Properties prop = new Properties();
    try (InputStream in = FileSystemUtils.getResourceAsStream(propertyFile)) {
      prop.load(in);
      return prop;
    } catch (MalformedURLException e) {
      throw new IxdaRoRuntimeException("Cannot find properties file: " + propertyFile, e);
    } catch (IOException e) {
      throw new IxdaRoRuntimeException(e);
    }
  }

  /**
   * Reads the given String array as a map in which each even element is a key and each odd item is
   * a value.
   *
   * @param props An even length array of even String values.
   *
   * @return The properties object.
   */
  public static Properties toProps(String... props) {
    Properties properties = new Properties();
    ArrayUtil.mutableMap(props).forEach(properties::setProperty);
    return properties;
  }

  public static Object getProperty(Properties props, String key) {
    // get ignores defaults and returns the raw object. getStringProperty uses getProperty, which
    // consults defaults and returns null for non-String values.
    return null == props ? null : props.get(key);
  }

  public static String getStringProperty(Properties props, String key) {
    return null == props ? null : props.getProperty(key);
  }
}
