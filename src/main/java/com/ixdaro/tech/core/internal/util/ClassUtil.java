package com.ixdaro.tech.core.internal.util;

import java.util.Arrays;
import java.util.Map;
import java.util.stream.Stream;

/**
 * Utility class related to {@link Class} API.
 */
public class ClassUtil {

  private ClassUtil() {
    // Private constructor: utility class
  }

  /**
   * Map.of rejects duplicate keys and has overloads only up to ten pairs, so an eleventh mapping
   * needs Map.ofEntries. void is listed because Class.isPrimitive is true for void.class.
   */
  private static final Map<Class<?>, Class<?>> PRIMITIVE_TO_WRAPPER_MAPPING = Map.of(
      boolean.class, Boolean.class,
      byte.class, Byte.class,
      char.class, Character.class,
      short.class, Short.class,
      int.class, Integer.class,
      long.class, Long.class,
      double.class, Double.class,
      float.class, Float.class,
      void.class, Void.class
  );

  /**
   * Casts the input {@link Object} to the specified type.
   *
   * @param o the object to cast
   * @param <T> the specified type
   * @return the casted {@link Object}
   */
  @SuppressWarnings("unchecked")
  public static <T> T cast(Object o) {
    return (T) o;
  }

  /**
   * Returns a stream of the super classes and super interfaces of the specified class, if any.
   *
   * @param clazz the specified class
   * @return the stream of super classes and interfaces a the specified class
   */
  public static Stream<Class<?>> getExtendedClassesAndImplementedInterfaces(final Class<?> clazz) {
    // For an interface, both streams start with the interface itself, so distinct keeps a single
    // copy.
    return Stream.concat(getSuperClasses(clazz), getInterfaces(clazz)).distinct();
  }

  /**
   * Returns a stream of the super classes of the specified class, if any, using {@link
   * Class#getSuperclass()}.
   *
   * @param clazz the specified class
   * @return the stream of super classes of the specified class
   */
  public static Stream<Class<?>> getSuperClasses(final Class<?> clazz) {
    // getSuperclass is null for Object, interfaces, primitives and void, which ends the recursion.
    // The class itself always comes first, e.g. Integer gives Integer, Number, Object.
    final var superClazz = clazz.getSuperclass();
    return Stream.concat(
        Stream.of(clazz),
        superClazz == null ? Stream.empty() : getSuperClasses(superClazz)
    );
  }

  /**
   * Returns the flattened hierarchy of interfaces implemented or inherited by a class, including
   * the specified one.
   *
   * @param clazz the specified class
   * @return the stream of recursively implemented interfaces.
   */
  public static Stream<Class<?>> getInterfaces(final Class<?> clazz) {
    Class<?> superClazz = clazz.getSuperclass();
    Class<?>[] interfaces = clazz.getInterfaces();

    final Stream<Class<?>> interfacesStream;
    // An interface emits itself before its super-interfaces. A class never emits itself, only the
    // interfaces reachable through it and its superclasses.
    if (clazz.isInterface()) {
      interfacesStream = Stream.concat(Stream.of(clazz),
          Arrays.stream(interfaces).flatMap(ClassUtil::getInterfaces)
      );
    } else {
      interfacesStream = Stream.concat(
          Arrays.stream(interfaces).flatMap(ClassUtil::getInterfaces),
          superClazz != null ? getInterfaces(superClazz) : Stream.empty()
      );
    }

    // An interface reached along several paths appears once, at its first position.
    return interfacesStream.distinct();
  }

  /**
   * Null and non-primitive classes come back unchanged, e.g. int.class gives Integer.class and
   * Integer.class stays Integer.class.
   */
  public static Class<?> primitiveToWrapper(Class<?> cls) {
    if (cls != null && cls.isPrimitive()) {
      return PRIMITIVE_TO_WRAPPER_MAPPING.getOrDefault(cls, cls);
    }
    return cls;
  }

}
