package com.sylevia.squore.core.util;

import java.util.Collection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * String helpers shared by the libraries and tools.
 */
public final class Strings {

  /**
   * A "${name}" placeholder, as written in configuration files.
   */
  private static final Pattern PLACEHOLDER = Pattern.compile("\\$\\{([^}]+)\\}");

  private Strings() {
  }

  /**
   * Returns null for a null or whitespace-only value, else the value unchanged.
   */
  public static String nullIfBlank(String s) {
    return nullOrBlank(s) ? null : s;
  }

  public static boolean nullOrBlank(String s) {
    return s == null || s.trim().isEmpty();
  }

  public static boolean isNotNullOrEmpty(String s) {
    return s != null && !s.isEmpty();
  }

  /**
   * For example "token" gives "Token". Null and empty values are returned as they are.
   */
  public static String capitalizeFirstLetter(String s) {
    if (!isNotNullOrEmpty(s)) {
      return s;
    }
    return Character.toUpperCase(s.charAt(0)) + s.substring(1);
  }

  /**
   * Joins the items in iteration order, each turned to text with String.valueOf.
   */
  public static String join(Collection<?> items, String delimiter) {
    return items.stream().map(String::valueOf).collect(Collectors.joining(delimiter));
  }

  /**
   * Compares two strings, null coming before any other value.
   */
  public static int nullSafeStringComparator(String s1, String s2) {
    if (s1 == null) {
      return s2 == null ? 0 : -1;
    }
    return s2 == null ? 1 : s1.compareTo(s2);
  }

  /**
   * Returns the part after the last c, or s itself when c is absent. For example
   * ("application/json", '/') gives "json".
   */
  public static String removeBeforeChar(String s, char c) {
    return s == null ? null : s.substring(s.lastIndexOf(c) + 1);
  }

  /**
   * Returns the part before the first c, or s itself when c is absent. For example
   * ("text/plain; charset=UTF-8", ';') gives "text/plain".
   */
  public static String removeAfterChar(String s, char c) {
    if (s == null || s.indexOf(c) < 0) {
      return s;
    }
    return s.substring(0, s.indexOf(c));
  }

  /**
   * Replaces each "${name}" by the system property of that name, else the environment variable of
   * that name. An unknown name stays as written. In "${name:default}", as WildFly writes it, the
   * name is the part before the first ':' and an unknown name gives the default after it.
   */
  public static String expand(String s) {
    if (s == null) {
      return null;
    }
    Matcher m = PLACEHOLDER.matcher(s);
    StringBuilder sb = new StringBuilder();
    while (m.find()) {
      String[] nameAndDefault = m.group(1).split(":", 2);
      String value = System.getProperty(nameAndDefault[0], System.getenv(nameAndDefault[0]));
      if (value == null && nameAndDefault.length > 1) {
        value = nameAndDefault[1];
      }
      m.appendReplacement(sb, Matcher.quoteReplacement(value == null ? m.group() : value));
    }
    m.appendTail(sb);
    return sb.toString();
  }
}
