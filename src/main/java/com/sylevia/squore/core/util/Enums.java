/*
 * Turns enum constants, taken from a class or a collection, into lists of their name() strings or
 * into one string joined through Strings.join, and streams the constants of a class.
 */
package com.sylevia.squore.core.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Stream;

public class Enums {

  private Enums() {
  }

  public static <T extends Enum<T>> List<String> names(Class<T> enumClass) {
    // Constants come in declaration order, and the list capacity matches their count.
    T[] items = enumClass.getEnumConstants();
    ArrayList<String> names = new ArrayList<String>(items.length);

    for (T item : items) {
      names.add(item.name());
    }

    return names;
  }

  public static <T extends Enum<T>> List<String> names(Collection<T> enumList) {
    ArrayList<String> names = new ArrayList<String>(enumList.size());

    // Keeps the collection's iteration order and any duplicates.
    for (T item : enumList) {
      names.add(item.name());
    }

    return names;
  }

  public static <T extends Enum<T>> String join(Class<T> enumClass, String delimiter) {
    return Strings.join(names(enumClass), delimiter);
  }

  public static <T extends Enum<T>> String join(Collection<T> enumList, String delimiter) {
    return Strings.join(names(enumList), delimiter);
  }

  public static <T extends Enum<T>> Stream<T> constantsStream(Class<T> enumClass) {
    return Stream.of(enumClass.getEnumConstants());
  }
}
