/*
 * Builds key-value pair lists and plain lists from string varargs, and tests whether one string
 * collection contains every element of another.
 */
package com.ixdaro.tech.core.internal.util;

import com.ixdaro.tech.core.api.util.IPair;
import com.ixdaro.tech.core.api.util.Pair;

import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

public final class StringCollections {

  private StringCollections() {
    // Private constructor: utility class
  }

  public static List<IPair<String, String>> createPairList(String... content) {
    if (content.length % 2 != 0) {
      throw new IllegalArgumentException(
          "The content must have an even number of strings, of the form {key1, value1, key2, value2}");
    }
    List<IPair<String, String>> result = new LinkedList<>();
    // Steps by two so each pair takes an even-index key and the next value; with four strings, i
    // takes 0 and 2.
    for (int i = 0; i < content.length - 1; i += 2) {
      result.add(new Pair<>(content[i], content[i + 1]));
    }

    return result;
  }

  public static List<String> createList(String... array) {
    // Backed by the given array, so the list has a fixed size and element writes reach the array.
    return Arrays.asList(array);
  }

  public static boolean includes(Collection<String> includer, Collection<String> included) {
    if (includer == null || included == null) {
      throw new IllegalArgumentException("None of the arguments can be null");
    }

    // An empty included collection skips the loop and yields true.
    for (String s : included) {
      if (!includer.contains(s)) {
        return false;
      }
    }

    return true;
  }
}
