package com.ixdaro.tech.core.internal.util;

import jakarta.annotation.Nullable;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** String helpers. */
public final class StringUtil {

  private StringUtil() {}

  /**
   * @return the first group of the first match of the regular expression in the input, or null
   */
  @Nullable
  public static String getSubstringFromPattern(final String input, final String regex) {
    final Matcher matcher = Pattern.compile(regex).matcher(input);
    return matcher.find() ? matcher.group(1) : null;
  }
}
