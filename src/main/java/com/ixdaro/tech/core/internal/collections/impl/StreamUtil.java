package com.ixdaro.tech.core.internal.collections.impl;

import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collector;
import java.util.stream.Stream;

/** Stream helpers. */
public final class StreamUtil {

  private StreamUtil() {}

  /**
   * @return the elements of the stream that are instances of the class, cast to it
   */
  public static <T> Stream<T> filter(final Stream<?> stream, final Class<T> clazz) {
    return stream.filter(clazz::isInstance).map(clazz::cast);
  }

  /**
   * @return a collector of the elements met more than once
   */
  public static <T> Collector<T, ?, Set<T>> toDuplicatesCollector() {
    final class Seen {
      final Set<T> all = new HashSet<>();
      final Set<T> duplicates = new HashSet<>();

      void add(final T t) {
        if (!this.all.add(t)) {
          this.duplicates.add(t);
        }
      }
    }
    return Collector.of(Seen::new, Seen::add, (a, b) -> {
      b.all.forEach(a::add);
      a.duplicates.addAll(b.duplicates);
      return a;
    }, seen -> seen.duplicates);
  }
}
